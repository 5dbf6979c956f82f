// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// the SDK's log, written to android.util.Log under the tag "MoPub".
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {
    private static final String TAG = "MoPub";

    public enum AdapterLogEvent {
        LOAD_ATTEMPTED,
        LOAD_SUCCESS,
        LOAD_FAILED,
        SHOW_ATTEMPTED,
        SHOW_SUCCESS,
        SHOW_FAILED,
        EXPIRED,
        CLICKED,
        WILL_LEAVE_APPLICATION,
        DID_APPEAR,
        DID_DISAPPEAR,
        CUSTOM,
        CUSTOM_WITH_THROWABLE
    }

    private MoPubLog() {
    }

    public static void log(AdapterLogEvent event, Object... args) {
        Log.d(TAG, "[" + event + "] " + Arrays.toString(args));
    }

    public static void log(String dspCreativeId, AdapterLogEvent event, Object... args) {
        Log.d(TAG, "[" + event + "] creative " + dspCreativeId + " " + Arrays.toString(args));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message, Throwable throwable) {
        Log.d(TAG, String.valueOf(message), throwable);
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, String.valueOf(message), throwable);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
