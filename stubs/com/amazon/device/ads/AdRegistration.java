// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, DTB 8.x), not rebuilt here:
// the SDK registration and its settings. Settings are kept; no server is reached.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    public enum CMPFlavor {
        CMP_NOT_DEFINED,
        MOPUB_CMP,
        GOOGLE_CMP
    }

    public enum ConsentStatus {
        CONSENT_NOT_DEFINED,
        EXPLICIT_YES,
        EXPLICIT_NO,
        UNKNOWN
    }

    private static volatile AdRegistration sInstance;
    private static volatile CMPFlavor sCMPFlavor = CMPFlavor.CMP_NOT_DEFINED;
    private static volatile ConsentStatus sConsentStatus = ConsentStatus.CONSENT_NOT_DEFINED;
    private static volatile MRAIDPolicy sMRAIDPolicy = MRAIDPolicy.DFP;
    private static volatile boolean sLoggingEnabled;
    private static volatile boolean sTestMode;
    private static volatile boolean sUseGeoLocation;

    private final String mAppKey;
    private final Context mContext;

    private AdRegistration(String appKey, Context context) {
        mAppKey = appKey;
        mContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Registers the app key; a later call with another key replaces it.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (sInstance == null || !sInstance.mAppKey.equals(appKey)) {
            sInstance = new AdRegistration(appKey, context);
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static String getAppKey() {
        return sInstance != null ? sInstance.mAppKey : null;
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
        sCMPFlavor = flavor;
    }

    public static CMPFlavor getCMPFlavor() {
        return sCMPFlavor;
    }

    public static void setConsentStatus(ConsentStatus status) {
        sConsentStatus = status;
    }

    public static ConsentStatus getConsentStatus() {
        return sConsentStatus;
    }

    public static void enableLogging(boolean enable) {
        sLoggingEnabled = enable;
    }

    public static boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }

    public static void enableTesting(boolean enable) {
        sTestMode = enable;
    }

    public static boolean isTestMode() {
        return sTestMode;
    }

    public static void useGeoLocation(boolean enable) {
        sUseGeoLocation = enable;
    }

    public static boolean isGeoLocationEnabled() {
        return sUseGeoLocation;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        sMRAIDPolicy = policy;
    }

    public static MRAIDPolicy getMRAIDPolicy() {
        return sMRAIDPolicy;
    }
}
