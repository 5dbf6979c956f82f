package com.calldorado.util;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.DebugLog;

public class FabricReporter {

    /**
     * Casts an event to the Calldorado application, to be catched if needed.
     */
    public static void sendEvent(Context context, String event) {
        DebugLog.log("FabricReporter", "casting event for app! "+event.toString());
        Intent i = new Intent();
        i.setAction("fabricReportEvents");
        i.putExtra("event", event);
        context.sendBroadcast(i);
    }

}
