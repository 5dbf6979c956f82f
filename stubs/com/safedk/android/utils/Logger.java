// Stand-in for SafeDK's com.safedk.android.utils.Logger (calls injected into the app at build time by the
// AppLovin SafeDK plugin; no artifact is served): does nothing.
package com.safedk.android.utils;

public class Logger {

    private Logger() {
    }

    public static void d(String message) {
    }
}
