// Stand-in for the caller-ID SDK's missing stats reporter com.calldorado.analytics.StatsReceiver.
// Stats are plain here: an event is logged (nothing is sent to the SDK's report server) and cast to
// the host app through FabricReporter (broadcast "fabricReportEvents").
package com.calldorado.analytics;

import android.content.Context;

import com.calldorado.android.DebugLog;
import com.calldorado.util.FabricReporter;

public final class StatsReceiver {

    private StatsReceiver() {
    }

    public static void sendEvent(Context context, String event) {
        sendEvent(context, event, null);
    }

    public static void sendEvent(Context context, String event, Object extra) {
        DebugLog.log("StatsReceiver", "event " + event + (extra != null ? " " + extra : ""));
        if (context != null) {
            FabricReporter.sendEvent(context, event);
        }
    }
}
