/*
 * Loads and shows an AppLovin MAX banner. loadAdInternal records the request through the base
 * class, destroys any previous MaxAdView and creates a new one. The new view's listener forwards
 * load, display, click, failure, expand and collapse events, with waterfall details, to
 * mInternalAdListener, and revenue goes to OxAdValueUtils. mAutoRefresh remembers the last start
 * or stop request and is reapplied after each load and on each show, while hidAd stops refreshing
 * without changing it. mIsReady becomes true only on load and is cleared by a new load, a failure
 * or destroyAd.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.android.ads.util.OxAdValueUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxBannerAdHelper extends OxBannerAdHelper {
    private MaxAdView mAdView;
    private volatile boolean mIsReady;
    /**
     * Defaults to true and outlives view recreation, since each load builds a fresh MaxAdView.
     */
    private boolean mAutoRefresh = true;

    public MaxBannerAdHelper(Activity activity, String adUnit) {
        super(activity, adUnit);
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        mIsReady = false;
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new MaxAdView(mAdUnitId, mContext);
        mAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Reapplies an earlier stop request to the freshly loaded view, because the flag
                // is not passed to the view when it is created.
                if (mAdView != null && !mAutoRefresh) {
                    mAdView.stopAutoRefresh();
                }
                mIsReady = true;
                if (mInternalAdListener != null) {
                    String waterFallName = null;
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    if (waterfallInfo != null) {
                        waterFallName = waterfallInfo.getName();
                    }
                    // -1 marks a missing waterfall for both the response count and the latency,
                    // which keeps it distinct from an empty waterfall's count of 0.
                    int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), ad.getSize().toString(),
                            ad.getNetworkName(), waterFallName, responseSize, latency, ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    String waterFallName = null;
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    if (waterfallInfo != null) {
                        waterFallName = waterfallInfo.getName();
                    }
                    int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    // Display events use the placement from the latest showAd rather than the load
                    // placement.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, ad.getSize().toString(),
                            ad.getNetworkName(), waterFallName, responseSize, latency, ad.getCreativeId(), ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    String waterFallName = null;
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    if (waterfallInfo != null) {
                        waterFallName = waterfallInfo.getName();
                    }
                    int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    // Click reports carry no latency, unlike the load and display events.
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, ad.getSize().toString(), ad.getNetworkName(),
                            waterFallName, responseSize, ad.getCreativeId(), ad.getRevenue()
                    );
                }

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                mIsReady = false;
                if (mInternalAdListener != null) {
                    // Reports the ad unit id given by the callback, together with the placement
                    // captured from this load call.
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });
        mAdView.setRevenueListener(ad -> OxAdValueUtils.logMaxImpressionRevenue(ad));
        // Stretch to the width of the screen for banners to be fully functional
        int height = MaxAdFormat.BANNER.getAdaptiveSize((Activity)mContext).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(mContext, height);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        mAdView.setLayoutParams(lp);

        // The adaptive choice is sent as the string "true" or "false", so setAdaptive must be
        // called before the load to affect it.
        mAdView.setExtraParameter("adaptive_banner", String.valueOf(mAdaptive));
        // A null or empty placement leaves the view's placement unset.
        if (!TextUtils.isEmpty(placement)) {
            mAdView.setPlacement(placement);
        }

        mAdView.loadAd();
    }

    @Override
    public void destroyAd() {
        // Unlike the AdMob helper, the base cleanup runs even when no view exists, so the listener
        // and status are always reset.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
        mIsReady = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String showPlacement) {
        if (mAdView == null || adContainer == null) {
            clientInvokingShowAd(showPlacement, "AdView is null or AdContainer is null");
            return;
        }
        clientInvokingShowAd(showPlacement, isReady() ? null : "Ad Not Ready");
        // Re-showing an attached but hidden view restarts refreshing only if no stop request is in
        // effect.
        if (mAdView.getParent() != null) {
            if (mAdView.getVisibility() == View.GONE) {
                mAdView.setVisibility(View.VISIBLE);
                if (mAutoRefresh) {
                    mAdView.startAutoRefresh();
                }
            }
            return;
        }
        adContainer.removeAllViews();
        adContainer.addView(mAdView);
        mAdView.setVisibility(View.VISIBLE);
        if (mAutoRefresh) {
            mAdView.startAutoRefresh();
        }
        super.showAd(adContainer, showPlacement);
    }

    @Override
    public void hidAd() {
        if (mAdView != null && mAdView.getParent() != null) {
            mAdView.setVisibility(View.GONE);
            // Stops the view's refresh but leaves mAutoRefresh unchanged, so the next showAd
            // restarts refreshing.
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // The flag is set before the null check, so the stop also applies to views created by
        // later loads.
        mAutoRefresh = false;
        if (mAdView != null) {
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void startAutoRefresh() {
        mAutoRefresh = true;
        if (mAdView != null) {
            mAdView.startAutoRefresh();
        }
    }
}
