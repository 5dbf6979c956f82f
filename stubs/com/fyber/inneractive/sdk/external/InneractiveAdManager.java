// Stand-in for Fyber Marketplace (com.fyber.vamp / inneractive SDK, not served), not rebuilt here:
// the SDK start and GDPR consent; both are kept and no server is reached.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    private static volatile String sAppId;
    private static volatile Boolean sGdprConsent;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static boolean wasInitialized() {
        return sAppId != null;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static void setGdprConsent(boolean gdprConsent) {
        sGdprConsent = gdprConsent;
    }

    /**
     * Null until consent was set.
     */
    public static Boolean getGdprConsent() {
        return sGdprConsent;
    }
}
