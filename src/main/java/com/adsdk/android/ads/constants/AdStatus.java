/*
 * Holds readable status messages for an ad's load and show state, grouped in a source-retained
 * annotation.
 */
package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdStatus {

    String IDLE = "Ad is idle";
    String LOADING = "Ad is loading";
    String LOAD_SUCCESS = "Ad load success";
    String LOAD_FAILED = "Ad load failed";
    String SHOWN = "Ad has already shown";
}
