package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.OxSdkConstants;

/**
 * Keeps the chosen mediation platform (0 MAX, 1 AdMob) in "oxsdk_preferences".
 */
public class DataTools {
    private static final String PREF_MEDIATION_PLATFORM = "pref_mediation_platform";

    /**
     * The stored platform, or OxAdSdkManager's default platform when none is stored yet.
     */
    public static int getMediationPlatform(Context context) {
        return getPreferences(context).getInt(PREF_MEDIATION_PLATFORM,
                OxAdSdkManager.getInstance().getDefaultMediationPlatform());
    }

    public static void saveMediationPlatform(Context context, int platform) {
        getPreferences(context).edit().putInt(PREF_MEDIATION_PLATFORM, platform).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                OxSdkConstants.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
