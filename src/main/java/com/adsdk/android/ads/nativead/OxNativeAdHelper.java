/*
 * Forwards native ad lifecycle events to an optional app NativeAdListener and reports each one
 * through AdEventUtil under the "native" type. A mediation-specific subclass, picked by createAd,
 * drives mInternalAdListener. Most callbacks update the shared mAdStatus text, notify the app
 * listener if one is set, then track the event. mAdStatus moves from loading, through load success
 * or failure, to shown, and back to idle on destroyAd. When a show attempt fails because the ad is
 * not ready, this status and the time since the previous such failure are added to the tracked
 * reason.
 */
package com.adsdk.android.ads.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.OxAdHelper;
import com.adsdk.android.ads.util.AdEventUtil;

public abstract class OxNativeAdHelper extends OxAdHelper implements INativeViewAd {

    /**
     * Shared sink for subclass events. It exists as soon as the helper is built, and it keeps
     * tracking events after destroyAd clears the app listener.
     */
    protected NativeAdInternalListener mInternalAdListener = new NativeAdInternalListener() {
        @Override
        public void onAdLoaded(String adUnitId, String adFormat, long loadDuration, String creativeId, String adapterName, String requestNetwork, int precision, long presentationLatencyMillis, String currencyCode, double eCPM) {

            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }

            AdEventUtil.trackAdLoadedEvent("native", adUnitId, adFormat, loadDuration, creativeId, adapterName, requestNetwork, precision, presentationLatencyMillis, currencyCode, eCPM);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String errorMessage, String requestNetwork, long loadDuration) {

            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, errorMessage);
            }

            AdEventUtil.trackAdLoadFailedEvent("native", mAdUnitId, requestNetwork, errorMessage, loadDuration);
        }

        @Override
        public void onAdDisplayed(String adUnitId, String adFormat, String refreshedNetwork, String refreshedAdapter, String creativeId, int precision, long refreshedDuration, String currencyCode, double eCPM) {

            mAdStatus = "Ad has already shown";
            // Stamped on each display, so a later close can measure its duration from this point.
            mShowingTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }

            AdEventUtil.trackAdImpressionEvent("native", mAdUnitId, adFormat, refreshedNetwork, refreshedAdapter, creativeId, precision, refreshedDuration, currencyCode, eCPM);
        }

        @Override
        public void onAdDisplayFailed(String adUnitId, String errorMessage, String showPlacement, String networkName, String adapterName, String creativeId, int precision, String currencyCode, long duration) {

            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, errorMessage);
            }

            AdEventUtil.trackAdShowFailedEvent("native", mAdUnitId, showPlacement, networkName, adapterName, creativeId, precision, currencyCode, errorMessage, duration);
        }

        @Override
        public void onAdClicked(String adUnitId, String networkName, String networkPlacement, String requestNetwork, String adapterName, int placementType, String placementName, double placementAmount) {

            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }

            AdEventUtil.trackAdClickEvent("native", mAdUnitId, networkName, networkPlacement, requestNetwork, adapterName, placementType, placementName, placementAmount);
        }

        @Override
        public void onAdOpened() {
            // Runs the inherited default first and then forwards to the app listener; this event
            // is not tracked.
            super.onAdOpened();
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(String adUnitId, String adFormat, String requestNetwork, String adapterName, String creativeId, int refreshedCount, long activeDuration, String currencyCode, double eCPM, long durationFromDisplayed) {

            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }

            AdEventUtil.trackAdCloseEvent("native", mAdUnitId, adFormat, requestNetwork, adapterName, creativeId, refreshedCount, activeDuration, currencyCode, eCPM, durationFromDisplayed);
        }
    };

    /**
     * App callback target. It is null until setAdListener is called and null again after
     * destroyAd, so every forward checks it first.
     */
    private NativeAdListener mAdListener;
    /**
     * Set through setViewBinder and left for subclasses to read; nothing here checks it for null.
     */
    protected ViewBinder mViewBinder;


    public OxNativeAdHelper(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * A mediation platform value of 0 yields a MaxNativeAdHelper; every other value yields an
     * AdmobNativeAdHelper.
     */
    public static OxNativeAdHelper createAd(Context context, String unitId) {
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(context);
        if (mediationPlatform == 0) {
            return new MaxNativeAdHelper(context, unitId);
        } else {
            return new AdmobNativeAdHelper(context, unitId);
        }
    }

    @Override
    public void onClientShowingLimitation(String errorMessage) {
        // Delegates with a null placement, so the tracked show event carries no placement.
        onClientShowingLimitation(null, errorMessage);
    }

    @Override
    public void onClientShowingLimitation(String showPlacement, String errorMessage) {
        // The message is decorated with the current readiness, and the status and failure spacing
        // are added only when the ad is not ready. Example: not-ready failures stamped at 10000
        // and 13500 ms add "Failed interval: 3500". If the previous stamp is 0, no interval is
        // added.
        String intervalReason = AdEventUtil.decorateLimitation(errorMessage, isReady());
        if (!isReady()) {
            intervalReason += ", Reason: " + mAdStatus;
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                long duration = mShowFailedTimestamp - mLastShowFailedTimestamp;
                intervalReason += ", Failed interval: " + duration;
            }
        }

        AdEventUtil.trackAdShowEvent("native", mAdUnitId, showPlacement, intervalReason);
    }

    @Override
    protected void clientInvokingShowAd(String showPlacement, String intervalReason) {
        // Does the same failure bookkeeping as onClientShowingLimitation, but it is triggered by
        // the exact reason "Ad Not Ready" rather than by isReady. Any other reason, including
        // null, is tracked unchanged.
        if ("Ad Not Ready".equals(intervalReason)) {
            intervalReason += ", Reason: " + mAdStatus;
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                long duration = mShowFailedTimestamp - mLastShowFailedTimestamp;
                intervalReason += ", Failed interval: " + duration;
            }
        }

        AdEventUtil.trackAdShowEvent("native", mAdUnitId, showPlacement, intervalReason);
    }

    @Override
    protected void loadAdInternal(String loadPlacement) {
        // Resets the status and stamps the request time before tracking the request; the network
        // load itself is left to the subclass.
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();

        AdEventUtil.trackAdRequestEvent("native", mAdUnitId, loadPlacement);
    }

    @Override
    public void showAd(ViewGroup adBodyLayout, String showPlacement) {
        // Stores the placement so that later callbacks can report it; the container argument is
        // not used here.
        mShowPlacement = showPlacement;

        AdEventUtil.trackAdShowingEvent("native", mAdUnitId, showPlacement);
    }

    public void setAdListener(NativeAdListener adListener) {
        this.mAdListener = adListener;
    }

    @Override
    public void destroyAd() {
        // Dropping the listener stops forwarding to the app, but events that still reach
        // mInternalAdListener go on being tracked.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
