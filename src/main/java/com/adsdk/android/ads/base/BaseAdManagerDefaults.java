package com.adsdk.android.ads.base;

/**
 * Default implementations for {@link BaseAdManager}.
 */
public final class BaseAdManagerDefaults {

    /**
     * Returns a fixed string and ignores the manager argument, so every caller sees the same
     * version.
     */
    public static String getSdkVersion(BaseAdManager baseAdManager) {
        return "OXSDK-Tools-Android V1.0.0";
    }
}
