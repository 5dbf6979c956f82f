/*
 * Value object holding one ad of each kind. Fields are set only in the constructor and read
 * through getters, and nothing here checks which of them are non-null.
 */
package com.ixbenex.ads;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

public class MavlAD {
    MoPubView bannerAd;
    NativeAd nativeAd;
    MoPubInterstitial interstitialAd;

    public MavlAD(MoPubView bannerAd, NativeAd nativeAd, MoPubInterstitial interstitialAd) {
        this.bannerAd = bannerAd;
        this.nativeAd = nativeAd;
        this.interstitialAd = interstitialAd;
    }

    public MoPubView getBannerAd() {
        return bannerAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public MoPubInterstitial getInterstitialAd() {
        return interstitialAd;
    }
}
