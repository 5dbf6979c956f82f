/*
 * Integer codes for VPN state; the connected code is 10, not 1.
 */
package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VpnState {

    int DISCONNECTED = 0;
    int CONNECTED = 10;
}
