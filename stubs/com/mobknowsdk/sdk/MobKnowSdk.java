// Stand-in for the Mars Media MobKnow data SDK (com.mobknowsdk.sdk, not on public registries):
// plain; it keeps what it is given and collects nothing.
package com.mobknowsdk.sdk;

import android.content.Context;

public final class MobKnowSdk {

    private static String app;
    private static String key;

    private MobKnowSdk() {
    }

    public static void setApp(Context context, String value) {
        app = value;
    }

    public static void setKey(String value) {
        key = value;
    }

    public static String getKey() {
        return key;
    }
}
