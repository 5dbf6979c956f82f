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


public class MaxAdView extends RelativeLayout {
    private final String mAdUnitId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener mListener;
    private boolean mDestroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        mAdUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setPlacement(String placement) {
    }

    public void setExtraParameter(String key, String value) {
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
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
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
