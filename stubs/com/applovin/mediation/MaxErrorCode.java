// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// the error code that every load here ends with.
package com.applovin.mediation;

public class MaxErrorCode {
    public static final int NO_FILL = 204;
}
