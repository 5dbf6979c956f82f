// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// a banner or MREC view. Every load ends with a "no fill" failure on the main thread, so the
// view stays empty.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxErrorCode;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends RelativeLayout {
    private final String mAdUnitId;
    private final MaxAdFormat mAdFormat;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mExtraParameters = new HashMap<>();
    private MaxAdViewAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private String mPlacement;
    private boolean mAutoRefresh = true;
    private boolean mDestroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        mAdUnitId = adUnitId;
        mAdFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public void setPlacement(String placement) {
        mPlacement = placement;
    }

    public void setExtraParameter(String key, String value) {
        mExtraParameters.put(key, value);
    }

    public void startAutoRefresh() {
        mAutoRefresh = true;
    }

    public void stopAutoRefresh() {
        mAutoRefresh = false;
    }

    public void loadAd() {
        mMainHandler.post(() -> {
            MaxAdViewAdListener listener = mListener;
            if (!mDestroyed && listener != null) {
                listener.onAdLoadFailed(mAdUnitId, new MaxErrorImpl(MaxErrorCode.NO_FILL, "No Fill"));
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mRevenueListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
