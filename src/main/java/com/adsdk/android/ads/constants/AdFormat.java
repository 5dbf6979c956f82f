/*
 * Groups the ad format name strings in a source-retained annotation; AdFormat.INTERSTITIAL tags
 * interstitial revenue logs.
 */
package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdFormat {

    String INTERSTITIAL = "interstitial";
    String BANNER = "banner";
    String MREC = "mrec";
    String NATIVE = "native";
    String REWARDED = "rewarded";
}
