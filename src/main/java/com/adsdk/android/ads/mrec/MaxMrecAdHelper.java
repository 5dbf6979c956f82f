/*
 * Shows an AppLovin MAX MREC ad in a caller's container and forwards its events, with waterfall
 * details, to the shared internal listener. Each loadAdInternal destroys the previous MaxAdView
 * and builds a new one with a listener and a revenue logger. It then sizes the view, sets its
 * placement and loads. showAd attaches the view once and afterwards only restores visibility;
 * hidAd hides it. The mAutoRefresh flag, set by startAutoRefresh and stopAutoRefresh, outlives
 * reloads: onAdLoaded and showAd read it to decide whether refresh runs, while mIsReady tracks the
 * latest load result.
 */
package com.adsdk.android.ads.mrec;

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

public class MaxMrecAdHelper extends OxMrecAdHelper {

    private MaxAdView mAdView;
    private volatile boolean mIsReady;
    /**
     * Starts true; stopAutoRefresh turns it off for the current view and all later loads until
     * startAutoRefresh is called.
     */
    private boolean mAutoRefresh = true;

    public MaxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        mIsReady = false;
        // Destroying the old view first keeps its listener from reporting on a request that is no
        // longer current.
        if (null != mAdView) {
            mAdView.destroy();
        }
        mAdView = new MaxAdView(mAdUnitId, MaxAdFormat.MREC, mContext);

        mAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {
                if (null != mInternalAdListener) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                if (null != mInternalAdListener) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // With auto refresh off, the view is stopped after the load so it keeps showing
                // the one ad.
                if (null != mAdView && !mAutoRefresh) {
                    //just load once
                    mAdView.stopAutoRefresh();
                }

                mIsReady = true;


                if (null == mInternalAdListener) {
                    return;
                }
                MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                String waterfallName = null;
                // The defaults of null and -1 are reported when the ad has no waterfall info. The
                // count passed is the number of network responses, so three networks tried gives
                // 3.
                int waterfallTestName = -1;
                long latencyMillis = -1;
                if (null != waterfall) {
                    waterfallName = waterfall.getName();
                    waterfallTestName = waterfall.getNetworkResponses().size();
                    latencyMillis = waterfall.getLatencyMillis();
                }
                // Load events use the placement captured for this load, while the displayed and
                // clicked events use mShowPlacement.
                mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp),
                        maxAd.getSize().toString(),
                        maxAd.getNetworkName(),
                        waterfallName,
                        waterfallTestName,
                        latencyMillis,
                        maxAd.getCreativeId(),
                        maxAd.getRevenue());
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                mIsReady = false;
                if (null != mInternalAdListener) {
                    // Reports the ad unit id handed to the callback, not mAdUnitId.
                    mInternalAdListener.onAdLoadFailed(s, maxError.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (null == mInternalAdListener) {
                    return;
                }
                MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                String waterfallName = null;
                int waterfallTestName = -1;
                long latencyMillis = -1;
                if (null != waterfall) {
                    waterfallName = waterfall.getName();
                    waterfallTestName = waterfall.getNetworkResponses().size();
                    latencyMillis = waterfall.getLatencyMillis();
                }
                mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement,
                        maxAd.getSize().toString(),
                        maxAd.getNetworkName(),
                        waterfallName,
                        waterfallTestName,
                        latencyMillis,
                        maxAd.getCreativeId(),
                        maxAd.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (null == mInternalAdListener) {
                    return;
                }
                MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                String waterfallName = null;
                int waterfallTestName = -1;
                if (null != waterfall) {
                    waterfallName = waterfall.getName();
                    waterfallTestName = waterfall.getNetworkResponses().size();
                }
                mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement,
                        maxAd.getSize().toString(),
                        maxAd.getNetworkName(),
                        waterfallName,
                        waterfallTestName,
                        maxAd.getCreativeId(),
                        maxAd.getRevenue());
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }
        });
        // Revenue for each paid impression goes straight to the shared logging helper.
        mAdView.setRevenueListener(OxAdValueUtils::logMaxImpressionRevenue);

        // FrameLayout.LayoutParams takes width then height, so the view is laid out 300dp wide and
        // 250dp tall.
        int heightPx = AppLovinSdkUtils.dpToPx(mContext, 300);
        int widthPx = AppLovinSdkUtils.dpToPx(mContext, 250);
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(heightPx, widthPx));

        // An empty or null placement leaves the view's placement unset.
        if (!TextUtils.isEmpty(placement)) {
            mAdView.setPlacement(placement);
        }
        mAdView.loadAd();
    }

    @Override
    public void destroyAd() {
        // Unlike the AdMob helper, this calls super.destroyAd even when no view exists.
        if (null != mAdView) {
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
    public void showAd(ViewGroup parentContainer, String placement) {
        if (null == mAdView || null == parentContainer) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        // Records the show attempt with "Ad Not Ready" when no load has succeeded, and the view is
        // still attached.
        clientInvokingShowAd(placement, isReady() ? null : "Ad Not Ready");
        if (mAdView.getParent() != null) {
            //restore visibility
            if (mAdView.getVisibility() == View.GONE) {
                mAdView.setVisibility(View.VISIBLE);
                // Refresh resumes only if the caller has not turned it off.
                if (mAutoRefresh) {
                    mAdView.startAutoRefresh();
                }
            }
            return;
        }
        // Clearing the container leaves the ad as its only child; super.showAd runs only on this
        // first attach.
        parentContainer.removeAllViews();
        parentContainer.addView(mAdView);
        mAdView.setVisibility(View.VISIBLE);
        if (mAutoRefresh) {
            mAdView.startAutoRefresh();
        }
        super.showAd(parentContainer, placement);
    }

    @Override
    public void hidAd() {
        if (null != mAdView && mAdView.getParent() != null) {
            mAdView.setVisibility(View.GONE);
            // Stops refresh while hidden but leaves mAutoRefresh unchanged, so a later showAd
            // restarts it.
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // Also applies to views built by later loads, through the check in onAdLoaded.
        mAutoRefresh = false;
        if (null != mAdView) {
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void startAutoRefresh() {
        mAutoRefresh = true;
        if (null != mAdView) {
            mAdView.startAutoRefresh();
        }
    }
}
