package com.adsdk.android.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;

/**
 * Test helper: the analytics events the app's AdEventCallback sends (Firebase Analytics writes
 * them to the log, tag "FA"), and remote config values as the server would give them.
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

    /**
     * Remote config values (key, value, ...), seen by the app's ad event callback and by
     * RemoteConfigManager (both are one instance in a real process).
     */
    public static void remoteConfig(Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        RemoteConfigManager.getInstance().getRemoteConfig().setDefaultsAsync(values);
    }

    /** Puts back the app's remote config defaults. */
    public static void restoreRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.firebase_remote_config_defaults);
        RemoteConfigManager.getInstance().getRemoteConfig().setDefaultsAsync(R.xml.firebase_remote_config_defaults);
    }
}
