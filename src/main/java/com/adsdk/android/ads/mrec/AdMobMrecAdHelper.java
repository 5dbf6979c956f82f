/*
 * Shows a medium rectangle AdMob ad in a caller's container and forwards its events to the shared
 * internal listener. Each loadAdInternal discards any earlier AdView, builds a new one, wires the
 * load, click, impression and paid-event callbacks, and starts the request. showAd attaches the
 * view once and later just makes it visible again; hidAd hides it. Auto refresh is mapped onto
 * AdView pause and resume. The load callbacks set the volatile mIsReady flag, which isReady and
 * showAd read, and destroyAd drops the view so the callbacks' null checks make them return early.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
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

public class AdMobMrecAdHelper extends OxMrecAdHelper {
    private static final String TAG = "AdMobMrecAdHelper";
    /**
     * Replaced on every load and set to null by destroyAd; the callbacks check it because they may
     * run after either.
     */
    private AdView mAdView;
    private volatile boolean mIsReady;

    public AdMobMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        mIsReady = false;
        // Destroying the old view before replacing it keeps its callbacks from reporting on a
        // request that is no longer current.
        if (null != mAdView) {
            mAdView.destroy();
        }
        mAdView = new AdView(mContext);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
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
                // Load events report the placement passed to this load, while the click and
                // impression events below use mShowPlacement from the show call.
                if (null != mInternalAdListener && null != mAdView) {
                    mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (null != mInternalAdListener) {
                    mInternalAdListener.onAdOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                mIsReady = true;
                if (null == mInternalAdListener || null == mAdView) {
                    return;
                }
                ResponseInfo adResponseInfo = mAdView.getResponseInfo();
                String adapterClassName = null;
                if (null != adResponseInfo) {
                    adapterClassName = adResponseInfo.getMediationAdapterClassName();
                }
                // Only the mediation adapter class name is known here; the other fields are passed
                // as null or zero.
                mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, adapterClassName, null, 0, 0, null, 0);
            }

            @Override
            public void onAdClicked() {

                if (null == mInternalAdListener || null == mAdView) {
                    return;
                }
                ResponseInfo adResponseInfo = mAdView.getResponseInfo();
                String adapterClassName = null;
                if (null != adResponseInfo) {
                    adapterClassName = adResponseInfo.getMediationAdapterClassName();
                }
                mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, adapterClassName, null, 0, null, 0);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (null == mInternalAdListener || null == mAdView) {
                    return;
                }
                ResponseInfo adResponseInfo = mAdView.getResponseInfo();
                String adapterClassName = null;
                if (null != adResponseInfo) {
                    adapterClassName = adResponseInfo.getMediationAdapterClassName();
                }
                // The ad is reported as displayed on impression, not when showAd attaches the
                // view.
                mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, adapterClassName, "", 0, 0, null, 0);
            }
        });
        mAdView.setOnPaidEventListener(adValue -> {
            // Falls back to "unknown" when the view or its response info is gone; revenue is
            // logged under the banner format.
            String adapterName = "unknown";
            if (null != mAdView && null != mAdView.getResponseInfo()) {
                adapterName = mAdView.getResponseInfo().getMediationAdapterClassName();
            }
            OxAdValueUtils.logAdmobImpressionRevenue(mAdUnitId, "banner", adapterName, adValue);
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // The test-device check is only logged and does not change the request.
        boolean isTestDevice = adRequest.isTestDevice(mContext.getApplicationContext());
        AdSdkLog.d(TAG, "" + isTestDevice);
        mAdView.loadAd(adRequest);
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        if (null == mAdView || null == adContainer) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        // Show attempts are recorded even when the ad is not ready, with "Ad Not Ready" as the
        // reason, and the view is still attached.
        clientInvokingShowAd(placement, isReady() ? null : "Ad Not Ready");
        // If the view is already attached, only a hidden view is shown again and resumed, and
        // super.showAd is not repeated.
        if (mAdView.getParent() != null) {
            if (mAdView.getVisibility() == View.GONE) {
                mAdView.setVisibility(View.VISIBLE);
                startAutoRefresh();
            }
            return;
        }
        // The container is cleared so the ad is its only child.
        adContainer.removeAllViews();
        adContainer.addView(mAdView);

        mAdView.setVisibility(View.VISIBLE);
        startAutoRefresh();
        super.showAd(adContainer, placement);
    }

    @Override
    public void hidAd() {
        // A view that was never attached is left alone.
        if (null == mAdView || mAdView.getParent() == null) {
            return;
        }
        mAdView.setVisibility(View.GONE);
        // Pausing while hidden keeps the AdView from refreshing off screen.
        stopAutoRefresh();
    }

    @Override
    public void destroyAd() {
        // With no view, super.destroyAd is not called.
        if (null == mAdView) {
            return;
        }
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
        if (null != mAdView) {
            mAdView.pause();
        }
    }

    @Override
    public void startAutoRefresh() {
        if (null != mAdView) {
            mAdView.resume();
        }
    }
}
