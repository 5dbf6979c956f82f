/*
 * Loads an AdMob native ad with AdLoader, fills the layout described by mViewBinder inside a
 * NativeAdView, and attaches that view to a caller's container on show. The loader callbacks keep
 * the newest NativeAd and its built view, log paid-event revenue, and forward load, click,
 * impression, close and open events to mInternalAdListener, using the adapter class name as the
 * network name. isReady checks the ad while showAd needs the built view, so an ad loaded with no
 * ViewBinder counts as ready yet shows as "Ad Not Ready". destroyAd releases the ad and drops the
 * view.
 */
package com.adsdk.android.ads.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.android.ads.util.AdSdkLog;
import com.adsdk.android.ads.util.OxAdValueUtils;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobNativeAdHelper extends OxNativeAdHelper {

    private static final String TAG = "AdmobNativeAdHelper";

    private NativeAd mNativeAd;
    private NativeAdView mNativeAdView;

    public AdmobNativeAdHelper(Context context, String adUnitId) {
        super(context, adUnitId);
    }


    @Override
    protected void loadAdInternal(String placement) {
        // Sets the request timestamp and status that the getDuration calls below rely on.
        super.loadAdInternal(placement);
        AdLoader.Builder builder = new AdLoader.Builder(mContext.getApplicationContext(), mAdUnitId);
        AdLoader adLoader = builder.forNativeAd(nativeAd -> {
            AdSdkLog.d(TAG, "The ad was loaded.");
            // A reload replaces the previous ad, which is destroyed unless AdMob returned the same
            // object.
            if (mNativeAd != null && mNativeAd != nativeAd) {
                mNativeAd.destroy();
            }
            mNativeAd = nativeAd;
            // The view is built at load time and is null when no ViewBinder is set.
            mNativeAdView = registerNativeAdView(mContext.getApplicationContext(), nativeAd);
            mNativeAd.setOnPaidEventListener(adValue -> {
                // The listener reads mNativeAd when the event fires, so it names the adapter of
                // whichever ad is current then, or "unknown" without response info.
                String adapterClassName = "unknown";
                if (mNativeAd != null && mNativeAd.getResponseInfo() != null) {
                    adapterClassName = mNativeAd.getResponseInfo().getMediationAdapterClassName();
                }
                OxAdValueUtils.logAdmobImpressionRevenue(mAdUnitId, "native", adapterClassName, adValue);
            });
            if (mInternalAdListener != null) {
                ResponseInfo responseInfo = nativeAd.getResponseInfo();
                String impressionNetworkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                // This path has no waterfall, creative or revenue data, so those arguments are
                // null or 0.
                mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, impressionNetworkName, null, 0, 0, null, 0);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                AdSdkLog.d(TAG, "The ad failed to load.");
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdLoadFailed(mAdUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdClicked() {
                if (mInternalAdListener != null) {
                    ResponseInfo responseInfo = mNativeAd != null ? mNativeAd.getResponseInfo() : null;
                    String impressionNetworkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    mInternalAdListener.onAdClicked(mAdUnitId, placement, null, impressionNetworkName, null, 0, null, 0);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mInternalAdListener != null) {
                    ResponseInfo responseInfo = mNativeAd != null ? mNativeAd.getResponseInfo() : null;
                    String impressionNetworkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    mInternalAdListener.onAdDisplayed(mAdUnitId, placement, null, impressionNetworkName, null, 0, 0, null, 0);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (mInternalAdListener != null) {
                    ResponseInfo responseInfo = mNativeAd != null ? mNativeAd.getResponseInfo() : null;
                    String impressionNetworkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    // Time on screen is measured from mShowingTimestamp.
                    mInternalAdListener.onAdClosed(mAdUnitId, placement, null, impressionNetworkName, null, 0, 0, null, 0, getDuration(mShowingTimestamp));
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdOpened();
                }
            }

        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build()).build();

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // A media id of 0 means the layout has no media slot, so the Facebook adapter is asked for
        // its native banner format.
        if (mViewBinder != null && mViewBinder.getMediaId() == 0) {
            adRequestBuilder.addNetworkExtrasBundle(FacebookAdapter.class,
                    new FacebookExtras().setNativeBanner(true).build());
        }

        adLoader.loadAd(adRequestBuilder.build());
    }

    /**
     * Inflates the binder layout with no parent, wraps it in a NativeAdView, fills and registers
     * each asset view it finds, then binds the ad. Returns null without a binder. Ids not found in
     * the layout are skipped, so a layout may leave out any asset.
     */
    private NativeAdView registerNativeAdView(Context context, NativeAd nativeAd) {
        if (mViewBinder == null) {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(mViewBinder.getLayoutId(), null);

        NativeAdView nativeAdView = new NativeAdView(context);
        nativeAdView.addView(root);

        // Set other ad assets.
        TextView headlineView = nativeAdView.findViewById(mViewBinder.getTitleId());
        if (headlineView != null) {
            headlineView.setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(headlineView);
        }
        TextView adBody = nativeAdView.findViewById(mViewBinder.getBodyId());
        if (adBody != null) {
            adBody.setText(nativeAd.getBody());
            nativeAdView.setBodyView(adBody);
        }
        TextView cta = nativeAdView.findViewById(mViewBinder.getActionId());
        if (cta != null) {
            cta.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(cta);
        }
        ImageView iconView = nativeAdView.findViewById(mViewBinder.getIconId());
        if (iconView != null) {
            // The icon view is registered even when the ad has no icon, keeping whatever image the
            // layout sets.
            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            nativeAdView.setIconView(iconView);
        }

        // The media slot can be any view; changeMediaView turns it into a MediaView.
        MediaView mediaView = changeMediaView(nativeAdView.findViewById(mViewBinder.getMediaId()));
        if (mediaView != null) {
            nativeAdView.setMediaView(mediaView);
        }

        // Call the NativeAdView's setNativeAd method to register the NativeAdObject.
        nativeAdView.setNativeAd(nativeAd);
        return nativeAdView;
    }

    /**
     * A MediaView is used as is. Any other view gets a new MediaView added right after it in the
     * same parent with the same layout params, e.g. a target at index 2 puts the MediaView at 3.
     * The target turns INVISIBLE, so it keeps its layout space. The target must have a ViewGroup
     * parent.
     */
    private static MediaView changeMediaView(View targetView) {
        if (targetView == null) {
            return null;
        }

        if (targetView instanceof MediaView) {
            return (MediaView) targetView;
        }

        Context context = targetView.getContext();
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        MediaView mediaView = new MediaView(context.getApplicationContext());
        ViewGroup parent = (ViewGroup) targetView.getParent();
        int index = parent.indexOfChild(targetView);
        targetView.setVisibility(View.INVISIBLE);
        parent.addView(mediaView, index + 1, params);
        return mediaView;
    }

    @Override
    public void showAd(ViewGroup container) {
        this.showAd(container, null);
    }

    @Override
    public void showAd(ViewGroup container, String placement) {
        // Readiness is checked before the container, and success (a null error) is reported only
        // after both checks pass.
        if (mNativeAdView == null) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        if (container == null) {
            clientInvokingShowAd(placement, "Ad Container Not Found");
            return;
        }
        clientInvokingShowAd(placement, null);

        // A view can have only one parent, and adding an attached view throws
        // IllegalStateException, so it is detached first.
        if (mNativeAdView.getParent() != null) {
            ((ViewGroup) mNativeAdView.getParent()).removeView(mNativeAdView);
        }
        // Clears the container so the ad is its only child.
        container.removeAllViews();
        container.addView(mNativeAdView);
        // Undoes an earlier hidAd.
        mNativeAdView.setVisibility(View.VISIBLE);
        super.showAd(container, placement);
    }

    @Override
    public void hidAd() {
        // The view stays in its container, so a later showAd makes it visible again.
        if (mNativeAdView != null && mNativeAdView.getParent() != null) {
            mNativeAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyAd() {
        // Releases the AdMob ad before super clears the app listener and resets the status.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        mNativeAdView = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Depends only on the ad, not on whether a view was built.
        return mNativeAd != null;
    }
}
