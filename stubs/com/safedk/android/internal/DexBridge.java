// Stand-in for SafeDK's com.safedk.android.internal.DexBridge (calls injected into the app at build time by
// the AppLovin SafeDK plugin; no artifact is served): does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context context) {
    }
}
