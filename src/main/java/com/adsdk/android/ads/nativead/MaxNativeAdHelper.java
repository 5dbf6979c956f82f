/*
 * Loads an AppLovin MAX native ad with MaxNativeAdLoader, rendering it into a layout mapped from
 * mViewBinder when one is set, and shows the resulting view in a caller's container. Each load
 * makes a fresh loader whose listener keeps the newest MaxAd and view, destroys the ad it
 * replaces, and forwards load, failure and click events with waterfall details to
 * mInternalAdListener. Revenue goes to OxAdValueUtils. destroyAd destroys the ad, then the loader,
 * ignoring exceptions from either, and clears all three fields.
 */
package com.adsdk.android.ads.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.android.ads.util.OxAdValueUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

public class MaxNativeAdHelper extends OxNativeAdHelper {

    private MaxNativeAdLoader mMaxNativeAdLoader;

    private MaxAd mNativeAd;
    private View mNativeAdView;

    public MaxNativeAdHelper(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        // Each load creates a new loader and replaces the stored reference.
        mMaxNativeAdLoader = new MaxNativeAdLoader(mAdUnitId, mContext);
        mMaxNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                // The previous ad is destroyed through the current loader before the new one is
                // stored.
                if (mMaxNativeAdLoader != null && mNativeAd != null) {
                    mMaxNativeAdLoader.destroy(mNativeAd);
                }
                // The ad fills the container's width and wraps its height.
                nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mNativeAd = ad;
                mNativeAdView = nativeAdView;

                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // -1 marks missing waterfall info, where the AdMob helper passes 0.
                    int latencyNetworkCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyTime = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), waterfallName, latencyNetworkCount, latencyTime, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                super.onNativeAdClicked(ad);
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int latencyNetworkCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId, placement, null, ad.getNetworkName(), waterfallName, latencyNetworkCount, ad.getCreativeId(), ad.getRevenue());
                }
            }
        });
        mMaxNativeAdLoader.setRevenueListener(OxAdValueUtils::logMaxImpressionRevenue);

        // A placement goes to MAX only when it is non-empty.
        if (!TextUtils.isEmpty(placement)) {
            mMaxNativeAdLoader.setPlacement(placement);
        }

        // With a binder, MAX gets a pre-built view for the app layout; otherwise loadAd runs with
        // no view, and the listener's view is used as it comes.
        if (mViewBinder != null) {
            mMaxNativeAdLoader.loadAd(createNativeAdView());
        } else {
            mMaxNativeAdLoader.loadAd();
        }
    }

    /**
     * Maps each ViewBinder id to its slot in the MAX binder, including the advertiser and options
     * ids.
     */
    private MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(mViewBinder.getLayoutId())
                .setTitleTextViewId(mViewBinder.getTitleId())
                .setBodyTextViewId(mViewBinder.getBodyId())
                .setIconImageViewId(mViewBinder.getIconId())
                .setMediaContentViewGroupId(mViewBinder.getMediaId())
                .setCallToActionButtonId(mViewBinder.getActionId())
                .setAdvertiserTextViewId(mViewBinder.getAdvertiserId())
                .setOptionsContentViewGroupId(mViewBinder.getOptionViewId())
                .build();

        return new MaxNativeAdView(binder, mContext);
    }

    @Override
    public void destroyAd() {
        // Each teardown step has its own try, so a failure to destroy the ad does not skip
        // destroying the loader.
        if (mMaxNativeAdLoader != null && mNativeAd != null) {
            try {
                mMaxNativeAdLoader.destroy(mNativeAd);
            } catch (Exception e) {
                //ignore
            }
        }
        if (mMaxNativeAdLoader != null) {
            try {
                mMaxNativeAdLoader.destroy();
            } catch (Exception e) {
                //ignore
            }
        }
        mMaxNativeAdLoader = null;
        mNativeAd = null;
        mNativeAdView = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mNativeAd != null;
    }

    @Override
    public void showAd(ViewGroup container) {
        this.showAd(container, null);
    }

    @Override
    public void showAd(ViewGroup container, String placement) {
        // Readiness is checked before the container; only after both pass is a null error reported
        // as success.
        if (mNativeAdView == null) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        if (container == null) {
            clientInvokingShowAd(placement, "Ad Container Not Found");
            return;
        }
        clientInvokingShowAd(placement, null);
        // Detaches the view from any earlier parent before it is added to the new container.
        if (mNativeAdView.getParent() != null) {
            ((ViewGroup) mNativeAdView.getParent()).removeView(mNativeAdView);
        }
        container.removeAllViews();
        container.addView(mNativeAdView);
        mNativeAdView.setVisibility(View.VISIBLE);
        super.showAd(container, placement);
    }

    @Override
    public void hidAd() {
        // Hides the view whether or not it is attached; showAd makes it visible again.
        if (mNativeAdView != null) {
            mNativeAdView.setVisibility(View.GONE);
        }
    }

}
