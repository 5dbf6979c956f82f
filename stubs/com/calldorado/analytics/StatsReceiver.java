// Stand-in for the caller-ID SDK's missing stats reporter com.calldorado.analytics.StatsReceiver.
// Stats are plain here: an event is logged and kept in memory (nothing is sent to the SDK's
// report server); getEvents() lists what was sent, oldest first. Each event is also cast to the
// host app through FabricReporter (broadcast "fabricReportEvents").
package com.calldorado.analytics;

import android.content.Context;

import com.calldorado.android.DebugLog;
import com.calldorado.util.FabricReporter;

import java.util.ArrayList;
import java.util.List;

public final class StatsReceiver {

    private static final List<String> events = new ArrayList<>();

    private StatsReceiver() {
    }

    public static void sendEvent(Context context, String event) {
        sendEvent(context, event, null);
    }

    public static void sendEvent(Context context, String event, Object extra) {
        DebugLog.log("StatsReceiver", "event " + event + (extra != null ? " " + extra : ""));
        synchronized (events) {
            events.add(event);
        }
        if (context != null) {
            FabricReporter.sendEvent(context, event);
        }
    }

    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }
}
