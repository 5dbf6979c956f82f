// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, DTB 8.x), not rebuilt here:
// the SDK registration and its settings. Only the consent status is kept; the other settings are taken
// and not used, as no server is reached.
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
    private static volatile ConsentStatus sConsentStatus = ConsentStatus.CONSENT_NOT_DEFINED;

    private AdRegistration() {
    }

    /**
     * Registers the app; a bid request before it fails (DTBAdRequest).
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (sInstance == null) {
            sInstance = new AdRegistration();
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
    }

    public static void setConsentStatus(ConsentStatus status) {
        sConsentStatus = status;
    }

    public static ConsentStatus getConsentStatus() {
        return sConsentStatus;
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void useGeoLocation(boolean enable) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }
}
