/*
 * Abstract base for MREC ad helpers: a factory picks the concrete mediation subclass, and the base
 * records status text and timestamps and reports each request, show attempt and lifecycle callback
 * as an "mrec" event through AdEventUtil. Subclasses call loadAdInternal and showAd through super
 * and pass network callbacks into mInternalAdListener. That listener updates mAdStatus, notifies
 * the app's MrecAdListener when one is set, then tracks the event. mAdStatus is added to not-ready
 * show reports, so each failure records what stage the ad had reached.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.base.OxAdHelper;
import com.adsdk.android.ads.util.AdEventUtil;

public abstract class OxMrecAdHelper extends OxAdHelper implements IBannerAd {

    /**
     * App-facing listener; it is null until setAdListener is called and again after destroyAd, so
     * every callback checks it before use.
     */
    private MrecAdListener mAdListener;

    public OxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Asks OxAdSdkManager for the configured mediation platform for this activity and builds the
     * matching subclass; both branches assign, so the result is never null.
     */
    public static OxMrecAdHelper createAd(Activity activity, String adUnitId) {
        OxMrecAdHelper mrecAdHelper = null;
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // platform 0 is MAX, anything else falls back to AdMob
        if (mediationPlatform == 0) {
            mrecAdHelper = new MaxMrecAdHelper(activity, adUnitId);
        } else {
            mrecAdHelper = new AdMobMrecAdHelper(activity, adUnitId);
        }

        return mrecAdHelper;
    }

    @Override
    public void onClientShowingLimitation(String adInfo) {
        // Same report with no placement.
        onClientShowingLimitation(null, adInfo);
    }

    @Override
    public void onClientShowingLimitation(String placement, String adInfo) {
        // When the ad isn't ready, the report gets the current status and the milliseconds since
        // the previous not-ready failure, e.g. failures stamped 1000 and 4000 give "Failed
        // interval: 3000".
        boolean isReady = isReady();
        String data = AdEventUtil.decorateLimitation(adInfo, isReady);
        if (!isReady) {
            data += ", Reason: " + mAdStatus;
            // The old value must be saved before it is overwritten; on the first failure the saved
            // value is 0, so the interval is left out.
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                data += ", Failed interval: " + (mShowFailedTimestamp - mLastShowFailedTimestamp);
            }
        }

        AdEventUtil.trackAdShowEvent("mrec", mAdUnitId, placement, data);
    }

    @Override
    protected void clientInvokingShowAd(String placement, String error) {
        // Only "Ad Not Ready" gets the status and interval; other errors, or null for a successful
        // show, are tracked as given. This path and onClientShowingLimitation share one timestamp
        // pair, so an interval can span failures from both.
        if ("Ad Not Ready".equals(error)) {
            error += ", Reason: " + mAdStatus;
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                error += ", Failed interval: " + (mShowFailedTimestamp - mLastShowFailedTimestamp);
            }
        }

        AdEventUtil.trackAdShowEvent("mrec", mAdUnitId, placement, error);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Subclasses call this first; mRequestTimestamp is what they later pass to getDuration to
        // measure load time.
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        AdEventUtil.trackAdRequestEvent("mrec", mAdUnitId, placement);
    }

    @Override
    public void showAd(ViewGroup viewContainer, String placement) {
        // Subclasses call this only after the view is attached.
        mShowPlacement = placement;
        AdEventUtil.trackAdShowingEvent("mrec", mAdUnitId, placement);
    }

    public void setAdListener(MrecAdListener listener) {
        this.mAdListener = listener;
    }

    @Override
    public void destroyAd() {
        // After destroy the app gets no further callbacks, but the internal listener still tracks
        // events.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    /**
     * Bridge for subclasses' network callbacks; only load success, load failure and display change
     * mAdStatus.
     */
    protected MrecAdInternalListener mInternalAdListener = new MrecAdInternalListener() {

        @Override
        public void onAdLoaded(String adUnitId, String placement, long duration, String revenuePrecision, String impressionNetworkName, String waterfallName, int latencyNetworkCount, long latencyTime, String creativeId, double revenue) {
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdEventUtil.trackAdLoadedEvent("mrec", adUnitId, placement, duration, revenuePrecision, impressionNetworkName, waterfallName, latencyNetworkCount, latencyTime, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String errorCode, String placement, long duration) {
            // This status becomes the "Reason" in a later not-ready show report.
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, errorCode);
            }
            AdEventUtil.trackAdLoadFailedEvent("mrec", mAdUnitId, placement, errorCode, duration);
        }

        @Override
        public void onAdDisplayed(String adUnitId, String placement, String revenuePrecision, String impressionNetworkName, String waterfallName, int latencyNetworkCount, long latencyTime, String creativeId, double revenue) {
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdEventUtil.trackAdImpressionEvent("mrec", mAdUnitId, placement, revenuePrecision, impressionNetworkName, waterfallName, latencyNetworkCount, latencyTime, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(String adUnitId, String errorCode, String revenuePrecision, String impressionNetworkName, String waterfallName, String creativeId, int latencyNetworkCount, String placement, long duration) {
            // A display failure leaves mAdStatus unchanged.
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, errorCode);
            }
            AdEventUtil.trackAdShowFailedEvent("mrec", mAdUnitId, revenuePrecision, impressionNetworkName, waterfallName, creativeId, latencyNetworkCount, placement, errorCode, duration);
        }

        @Override
        public void onAdClicked(String adUnitId, String placement, String revenuePrecision, String impressionNetworkName, String waterfallName, int latencyNetworkCount, String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEventUtil.trackAdClickEvent("mrec", mAdUnitId, placement, revenuePrecision, impressionNetworkName, waterfallName, latencyNetworkCount, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(String adUnitId, String placement, String revenuePrecision, String impressionNetworkName, String waterfallName, int latencyNetworkCount, long latencyTime, String creativeId, double revenue, long showTime) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
            AdEventUtil.trackAdCloseEvent("mrec", mAdUnitId, placement, revenuePrecision, impressionNetworkName, waterfallName, latencyNetworkCount, latencyTime, creativeId, revenue, showTime);
        }

        @Override
        public void onAdExpanded() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }

        @Override
        public void onAdCollapsed() {
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }
    };
}
