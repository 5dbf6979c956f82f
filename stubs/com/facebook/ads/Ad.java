// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 5.x), not rebuilt here:
// any ad of the network.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
