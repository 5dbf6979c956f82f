// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// the waterfall that served an ad.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    List<MaxNetworkResponseInfo> getNetworkResponses();

    long getLatencyMillis();
}
