// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// a rewarded ad, one per ad unit. Every load ends with a "no fill" failure on the main thread,
// so it is never ready and never shows.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private final String mAdUnitId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener mListener;

    private MaxRewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        synchronized (sInstances) {
            MaxRewardedAd ad = sInstances.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId);
                sInstances.put(adUnitId, ad);
            }
            return ad;
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void loadAd() {
        mMainHandler.post(() -> {
            MaxRewardedAdListener listener = mListener;
            if (listener != null) {
                listener.onAdLoadFailed(mAdUnitId, new MaxErrorImpl(MaxErrorCode.NO_FILL, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(String placement) {
        // Never ready, so there is nothing to show.
    }

    /**
     * Drops this ad unit's instance; the next getInstance makes a new one.
     */
    public void destroy() {
        synchronized (sInstances) {
            sInstances.remove(mAdUnitId);
        }
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
