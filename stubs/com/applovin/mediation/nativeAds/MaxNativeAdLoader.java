// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// a native ad loader. Every load ends with a "no fill" failure on the main thread.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxErrorCode;

public class MaxNativeAdLoader {
    private final String mAdUnitId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener mNativeAdListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        mAdUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        mNativeAdListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setPlacement(String placement) {
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * The view would be filled with the ad; no ad comes, so it stays as it is.
     */
    public void loadAd(MaxNativeAdView nativeAdView) {
        mMainHandler.post(() -> {
            MaxNativeAdListener listener = mNativeAdListener;
            if (listener != null) {
                listener.onNativeAdLoadFailed(mAdUnitId, new MaxErrorImpl(MaxErrorCode.NO_FILL, "No Fill"));
            }
        });
    }

    public void destroy(MaxAd nativeAd) {
        // No ad is ever handed out, so none is held.
    }

    public void destroy() {
        mNativeAdListener = null;
    }
}
