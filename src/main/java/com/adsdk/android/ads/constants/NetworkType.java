/*
 * Integer connection type codes: 0 for unknown, one value for each cellular generation, one for
 * Wi-Fi and one generic data code.
 */
package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NetworkType {

    int UNKNOWN = 0;
    int DATA_2G = 1;
    int DATA_3G = 2;
    int DATA_4G = 3;
    int DATA_5G = 4;
    int WIFI = 5;
    int DATA = 6;
}
