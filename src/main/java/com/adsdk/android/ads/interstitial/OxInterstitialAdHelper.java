/*
 * Defines the shared base for interstitial helpers. The static createAd factory returns the MAX
 * implementation when the mediation platform is 0 and the AdMob one otherwise. Subclasses report
 * SDK events to mInternalAdListener, which updates the status text, notifies the optional client
 * listener, and logs an analytics event tagged "interstitial". Subclasses are expected to call
 * super.loadAdInternal before requesting an ad and super.showAd after showing one, so that
 * timestamps and placements are recorded for later events.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IFullScreenAd;
import com.adsdk.android.ads.base.OxAdHelper;
import com.adsdk.android.ads.util.AdEventUtil;

public abstract class OxInterstitialAdHelper extends OxAdHelper implements IFullScreenAd {
    private InterstitialAdListener mAdListener;
    /**
     * Defaults to true, so failed loads are retried unless setReloadAfterFailed(false) is called.
     */
    protected boolean mReload = true;

    /**
     * Each callback sets mAdStatus where relevant and checks mAdListener for null before notifying
     * it, since destroyAd clears that listener.
     */
    protected InterstitialAdInternalListener mInternalAdListener = new InterstitialAdInternalListener() {
        @Override
        public void onAdLoaded(String adUnitId, String placement, long duration, String loadedAdapter, String networkName, String waterfallName, int responseCount, long latencyMillis, String creativeId, double revenue) {
            // mAdStatus text is appended to "not ready" show reasons, so it tells why a show
            // attempt failed.
            mAdStatus = "Ad load success";

            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }

            AdEventUtil.trackAdLoadedEvent("interstitial", adUnitId, placement, duration, loadedAdapter, networkName, waterfallName, responseCount, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String errorMsg, String placement, long duration) {
            mAdStatus = "Ad load failed";

            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, errorMsg);
            }

            AdEventUtil.trackAdLoadFailedEvent("interstitial", mAdUnitId, placement, errorMsg, duration);
        }


        @Override
        public void onAdDisplayed(String adUnitId, String placement, String loadedAdapter, String networkName, String waterfallName, int responseCount, long latencyMillis, String creativeId, double revenue) {
            mAdStatus = "Ad has already shown";
            // Start time for the shown duration that subclasses pass to onAdClosed.
            mShowingTimestamp = System.currentTimeMillis();

            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }

            AdEventUtil.trackAdImpressionEvent("interstitial", mAdUnitId, placement, loadedAdapter, networkName, waterfallName, responseCount, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(String adUnitId, String errorMsg, String placement, String loadedAdapter, String networkName, String waterfallName, int responseCount, String creativeId, long duration) {
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, errorMsg);
            }

            AdEventUtil.trackAdShowFailedEvent("interstitial", mAdUnitId, placement, loadedAdapter, networkName, waterfallName, responseCount, creativeId, errorMsg, duration);
        }

        @Override
        public void onAdClicked(String adUnitId, String placement, String loadedAdapter, String networkName, String waterfallName, int responseCount, String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }

            AdEventUtil.trackAdClickEvent("interstitial", mAdUnitId, placement, loadedAdapter, networkName, waterfallName, responseCount, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            // Runs the interface's own onAdOpened before notifying the client.
            super.onAdOpened();

            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(String adUnitId, String placement, String loadedAdapter, String networkName, String waterfallName, int responseCount, long latencyMillis, String creativeId, double revenue, long duration) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }

            AdEventUtil.trackAdCloseEvent("interstitial", mAdUnitId, placement, loadedAdapter, networkName, waterfallName, responseCount, latencyMillis, creativeId, revenue, duration);
        }
    };

    public OxInterstitialAdHelper(Activity context, String adUnitId) {
        super(context, adUnitId);
    }

    public static OxInterstitialAdHelper createAd(Activity context, String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(context) == 0) {
            return new MaxInterstitialAdHelper(context, adUnitId);
        } else {
            return new AdmobInterstitialAdHelper(context, adUnitId);
        }
    }

    @Override
    public void onClientShowingLimitation(String location) {
        onClientShowingLimitation(null, location);
    }

    @Override
    public void onClientShowingLimitation(String placement, String reason) {
        // The reason is decorated first. When no ad is ready, the current status is appended, and
        // a gap from the previous failure is appended once a nonzero earlier failure time exists.
        // For example, failures at 1000 and 4000 ms give ", Failed interval: 3000".
        reason = AdEventUtil.decorateLimitation(reason, isReady());
        if (!isReady()) {
            reason += ", Reason: " + mAdStatus;
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                reason += ", Failed interval: " + (mShowFailedTimestamp - mLastShowFailedTimestamp);
            }
        }

        AdEventUtil.trackAdShowEvent("interstitial", mAdUnitId, placement, reason);
    }

    @Override
    protected void clientInvokingShowAd(String placement, String reason) {
        // Matches only the exact "Ad Not Ready" string. Any other reason, or null for a successful
        // attempt, is logged unchanged and leaves the failure timestamps alone.
        if ("Ad Not Ready".equals(reason)) {
            reason += ", Reason: " + mAdStatus;
            // Shares the failure timestamp pair with onClientShowingLimitation, so the interval
            // spans both kinds of failed attempt.
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                reason += ", Failed interval: " + (mShowFailedTimestamp - mLastShowFailedTimestamp);
            }
        }

        AdEventUtil.trackAdShowEvent("interstitial", mAdUnitId, placement, reason);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Stored so later events can refer to the placement used for loading, which is separate
        // from mShowPlacement.
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";

        // Load success and failure durations are computed from this timestamp.
        mRequestTimestamp = System.currentTimeMillis();

        AdEventUtil.trackAdRequestEvent("interstitial", mAdUnitId, mLoadPlacement);
    }

    @Override
    public void showAd(String placement) {
        // Recorded for use by display, click, close and display-failure events that happen later.
        mShowPlacement = placement;
        AdEventUtil.trackAdShowingEvent("interstitial", mAdUnitId, mShowPlacement);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void destroyAd() {
        // Clearing the client listener stops later SDK callbacks from reaching the client;
        // analytics tracking in the internal listener still runs.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    @Override
    public void setReloadAfterFailed(boolean reload) {
        // Read by subclasses when a load or display fails, to decide whether to request again.
        mReload = reload;
    }
}
