// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.interstitial.InterstitialListener.
package com.calldorado.android.ad.interstitial;

public interface InterstitialListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClosed();
}
