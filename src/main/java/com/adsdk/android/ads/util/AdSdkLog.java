package com.adsdk.android.ads.util;

import android.util.Log;

/**
 * Debug and info output of the ad SDK. Nothing is written until OxAdSdkManager.enableDebug(true)
 * switches it on.
 */
public final class AdSdkLog {
    private static volatile boolean sDebugEnable = false;

    private AdSdkLog() {
    }

    public static void setDebugEnable(boolean debugEnable) {
        sDebugEnable = debugEnable;
    }

    public static void d(String tag, String msg) {
        if (sDebugEnable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebugEnable) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
