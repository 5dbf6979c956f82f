// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// one network's answer in a waterfall.
package com.applovin.mediation;

public interface MaxNetworkResponseInfo {
}
