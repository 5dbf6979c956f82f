/*
 * Integer codes for whether a network is available, held in a source-retained annotation.
 */
package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NetworkState {

    int UNAVAILABLE = 0;
    int AVAILABLE = 1;
}
