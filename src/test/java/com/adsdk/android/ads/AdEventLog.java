package com.adsdk.android.ads;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the analytics events the app's AdEventCallback sends (Firebase Analytics writes
 * them to the log, tag "FA").
 */
public final class AdEventLog {

    private AdEventLog() {
    }

    /** Each logged event as "Name params", in order. */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            String msg = item.msg.substring("Logging event: ".length());
            events.add(msg.replace(", params: ", " "));
        }
        return events;
    }

    /** The logged events whose name is the given one. */
    public static List<String> named(String name) {
        List<String> found = new ArrayList<>();
        for (String event : events()) {
            if (event.equals(name) || event.startsWith(name + " ")) {
                found.add(event);
            }
        }
        return found;
    }
}
