/*
 * Shared SDK constants: the preferences file name and the reasons a show call is limited, such as
 * AD_NOT_READY.
 */
package com.adsdk.android.ads.constants;

public interface OxSdkConstants {
    String SHARED_PREFERENCES_FILE_NAME = "oxsdk_preferences";


    class AdShowLimitation {
        public static final String AD_CONTAINER_NOT_FOUND = "Ad Container Not Found";
        public static final String AD_NOT_READY = "Ad Not Ready";
        public static final String REMOVE_ADS_BY_PURCHASE = "Remove ads by purchasing";
    }
}
