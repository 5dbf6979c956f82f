// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// the user's consent is kept for the process and read back.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static volatile Boolean sHasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    /**
     * False until a choice is set.
     */
    public static boolean hasUserConsent(Context context) {
        Boolean consent = sHasUserConsent;
        return consent != null && consent;
    }
}
