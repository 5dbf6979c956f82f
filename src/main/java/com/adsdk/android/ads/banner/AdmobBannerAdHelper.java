/*
 * Loads and shows a Google Mobile Ads banner. loadAdInternal first records the request through the
 * base class, then destroys any previous AdView and builds a new one sized by getAdSize. The new
 * view's listener forwards load, failure, open, click and impression events, with the mediation
 * adapter class name, to mInternalAdListener, and its paid-event listener logs revenue. mIsReady
 * becomes true only in onAdLoaded and is cleared on each new load, on failure and on destroy.
 * showAd reports that flag before attaching the view, and the hide and refresh methods do nothing
 * until a load has created a view.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.android.ads.util.AdSdkLog;
import com.adsdk.android.ads.util.OxAdValueUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Admob Banner 广告请求和展示的帮助类
 */
public class AdmobBannerAdHelper extends OxBannerAdHelper {
    private static final String TAG = "AdmobBannerAdHelper";

    private AdView mAdView;
    /**
     * Written from the ad callbacks and read by isReady and showAd; volatile makes a write on one
     * thread visible to reads on another.
     */
    private volatile boolean mIsReady;

    public AdmobBannerAdHelper(Activity activity, String adUnit) {
        super(activity, adUnit);
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        // Cleared before the view is replaced, so isReady reports false while the new request is
        // outstanding.
        mIsReady = false;
        if (mAdView != null) {
            // The old view is destroyed before its reference is overwritten, so only one AdView is
            // held at a time.
            mAdView.destroy();
        }
        mAdView = new AdView(mContext);
        mAdView.setAdSize(getAdSize(mContext));
        mAdView.setAdUnitId(mAdUnitId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mIsReady = false;
                // The null check skips reporting once destroyAd has cleared the view; the duration
                // is measured from the timestamp the base loadAdInternal stamped.
                if (mInternalAdListener != null && mAdView != null) {
                    // The placement is the one captured from this load call, while click and
                    // impression events use mShowPlacement from the latest showAd.
                    mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                mIsReady = true;
                if (mInternalAdListener != null && mAdView != null) {
                    String adapterName = null;
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    if (responseInfo != null) {
                        adapterName = responseInfo.getMediationAdapterClassName();
                    }
                    // Only the adapter class name is available on this path, so the size,
                    // waterfall, creative and revenue arguments are passed as null or 0.
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null,
                            adapterName, null, 0, 0, null,0);
                }
            }

            @Override
            public void onAdClicked() {
                if (mInternalAdListener != null && mAdView != null) {
                    String adapterName = null;
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    if (responseInfo != null) {
                        adapterName = responseInfo.getMediationAdapterClassName();
                    }
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, adapterName, null,0,
                            null, 0);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mInternalAdListener != null && mAdView != null) {
                    String adapterName = null;
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    if (responseInfo != null) {
                        adapterName = responseInfo.getMediationAdapterClassName();
                    }
                    // An impression is reported as a display event, with an empty string rather
                    // than null as the waterfall name.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, adapterName, "",
                            0, 0, null,0);
                }
            }
        });
        // The mediation name falls back to "unknown" when the view has been cleared or has no
        // response info yet.
        mAdView.setOnPaidEventListener(adValue -> {
            String mediationPlatform = "unknown";
            if (mAdView != null && mAdView.getResponseInfo() !=null){
                mediationPlatform = mAdView.getResponseInfo().getMediationAdapterClassName();
            }
            OxAdValueUtils.logAdmobImpressionRevenue(mAdUnitId, "banner", mediationPlatform, adValue);
        });
        // Builds a separate request only to log whether this device counts as a test device; the
        // request actually loaded is built on the next line.
        AdSdkLog.d(TAG, "" + new AdRequest.Builder().build().isTestDevice(mContext.getApplicationContext()));
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns the fixed BANNER size unless the context is an Activity and mAdaptive is set. For
     * example, widthPixels 1080 at density 2.75 gives 392 dp, since the cast truncates 392.7, and
     * that width is used for the anchored adaptive size.
     */
    private AdSize getAdSize(Context context) {
        AdSize adSize = AdSize.BANNER;
        if (context instanceof Activity && mAdaptive) {
            Activity activity = (Activity) context;
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);
            // Get adaptive ad size and return for setting on the ad view.
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context, adWidth);
        }
        return adSize;
    }


    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String showPlacement) {
        // Either null case is reported as a show failure, and the method returns without touching
        // the container.
        if (mAdView == null || adContainer == null) {
            clientInvokingShowAd(showPlacement, "AdView is null or AdContainer is null");
            return;
        }
        // The show call is tracked even when the ad is not ready, and the view is still attached
        // in that case; a null limitation means ready.
        clientInvokingShowAd(showPlacement, isReady() ? null : "Ad Not Ready");
        // An already attached view is only made visible again and resumed if it was hidden. It
        // returns before the base showAd, so mShowPlacement is not updated and no showing event is
        // tracked.
        if (mAdView.getParent() != null) {
            if (mAdView.getVisibility() == View.GONE) {
                mAdView.setVisibility(View.VISIBLE);
                startAutoRefresh();
            }
            return;
        }

        // Empties the container so the banner is its only child; the parent check above ensures
        // addView is never given a view that already has a parent.
        adContainer.removeAllViews();
        adContainer.addView(mAdView);
        mAdView.setVisibility(View.VISIBLE);
        startAutoRefresh();
        super.showAd(adContainer, showPlacement);
    }

    @Override
    public void hidAd() {
        // Hiding applies only to an attached view, and pausing stops refreshing while it is GONE.
        if (mAdView != null && mAdView.getParent() != null) {
            mAdView.setVisibility(View.GONE);
            stopAutoRefresh();
        }
    }

    @Override
    public void destroyAd() {
        if (mAdView == null) {
            return;
        }
        // Destroys and drops the view before the base destroyAd clears the client listener and
        // status; with no view, the base cleanup is skipped.
        mAdView.destroy();
        mAdView = null;
        mIsReady = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void stopAutoRefresh() {
        if (mAdView != null) {
            // Auto refresh maps onto AdView pause and resume with no remembered flag, so every
            // showAd resumes refreshing regardless of an earlier stop.
            mAdView.pause();
        }
    }

    @Override
    public void startAutoRefresh() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
