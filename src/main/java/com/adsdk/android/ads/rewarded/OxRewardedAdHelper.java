/*
 * Base for rewarded-ad helpers that picks the MAX or AdMob implementation, keeps load and show
 * state, and turns internal callbacks into calls on the app's RewardedAdListener plus AdEventUtil
 * events typed "rewarded". Subclasses call loadAdInternal and showAd on this class to record
 * placement, status text and timestamps, then feed SDK events through mInternalAdListener. The
 * status text set here becomes the reason appended to show-failure events. Both show-failure paths
 * share the same timestamps, so a logged interval can span failures from either path. destroyAd
 * detaches the app listener.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IFullScreenAd;
import com.adsdk.android.ads.base.OxAdHelper;
import com.adsdk.android.ads.util.AdEventUtil;

public abstract class OxRewardedAdHelper extends OxAdHelper implements IFullScreenAd {

    /**
     * App listener; it may be null, so each forward checks it first, and destroyAd clears it.
     */
    private RewardedAdListener mAdListener;
    /**
     * Whether a failed load or a failed display triggers an automatic reload; it stays true unless
     * setReloadAfterFailed turns it off.
     */
    protected boolean mReload = true;


    public OxRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Platform 0 yields the MAX helper; any other value yields the AdMob helper.
     */
    public static OxRewardedAdHelper createAd(Activity activity, String adUnitId) {
        return OxAdSdkManager.getInstance().getMediationPlatform(activity)
            == 0 ? new MaxRewardedAdHelper(
            activity, adUnitId) : new AdmobRewardedAdHelper(
            activity, adUnitId);
    }

    /**
     * Each callback updates mAdStatus where relevant, forwards to the app listener if one is set,
     * then tracks the event; the MAX helper calls these from its SDK callbacks.
     */
    protected RewardedAdInternalListener mInternalAdListener =
        new RewardedAdInternalListener(){
            @Override
            public void onAdLoaded(String adUnitId,
                String loadPlacement, long loadDuration,
                String showPlacement,
                String networkName, String waterfallClassName, int waterfallSize,
                long adLatency, String creativeId, double revenue) {
                // These status strings become the "Reason" text in show-failure events.
                mAdStatus = "Ad load success";
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
                AdEventUtil.trackAdLoadedEvent("rewarded", adUnitId,
                    loadPlacement, loadDuration, showPlacement, networkName, waterfallClassName,
                    waterfallSize, adLatency, creativeId, revenue);
            }

            @Override
            public void onAdLoadFailed(String adUnitId,
                String errorMsg, String loadPlacement, long loadDuration) {
                mAdStatus = "Ad load failed";
                if (mAdListener != null) {
                    mAdListener.onAdLoadFailed(adUnitId, errorMsg);
                }
                // Tracking uses the helper's own mAdUnitId, while the app listener gets the id
                // passed in.
                AdEventUtil.trackAdLoadFailedEvent("rewarded",
                    mAdUnitId, loadPlacement, errorMsg, loadDuration);
            }

            @Override
            public void onAdDisplayed(String adUnitId, String showPlacement,
                String displayedNetworkName, String networkName, String waterfallClassName,
                int waterfallSize, long adLatency, String creativeId, double revenue) {
                mAdStatus = "Ad has already shown";
                // Wall-clock time of display; the close callback measures show duration from it.
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdDisplayed();
                }
                AdEventUtil.trackAdImpressionEvent("rewarded",
                    mAdUnitId, showPlacement, displayedNetworkName, networkName, waterfallClassName,
                    waterfallSize, adLatency, creativeId, revenue);
            }

            @Override
            public void onAdDisplayFailed(String adUnitId, String errorMsg,
                String showPlacement, String displayedNetworkName, String networkName,
                String waterfallClassName, int waterfallSize, String creativeId, long showDuration) {
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(adUnitId, errorMsg);
                }
                AdEventUtil.trackAdShowFailedEvent("rewarded",
                    mAdUnitId, showPlacement, displayedNetworkName, networkName, waterfallClassName,
                    waterfallSize, creativeId, errorMsg, showDuration);
            }

            @Override
            public void onAdClicked(String adUnitId,
                String showPlacement, String displayedNetworkName, String networkName,
                String waterfallClassName, int waterfallSize, String creativeId, double revenue) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
                AdEventUtil.trackAdClickEvent("rewarded", mAdUnitId,
                    showPlacement, displayedNetworkName, networkName, waterfallClassName, waterfallSize,
                    creativeId, revenue);
            }

            @Override
            public void onAdOpened() {
                // super reaches the defaults in RewardedAdInternalListener and AdInternalListener
                // before the app is notified.
                super.onAdOpened();
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed(String adUnitId, String showPlacement,
                String displayedNetworkName, String networkName, String waterfallClassName,
                int waterfallSize, long adLatency, String creativeId, double revenue, long showDuration) {
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
                AdEventUtil.trackAdCloseEvent("rewarded",
                    mAdUnitId, showPlacement, displayedNetworkName, networkName, waterfallClassName,
                    waterfallSize, adLatency, creativeId, revenue, showDuration);
            }

            @Override
            public void onRewardedVideoStarted() {
                super.onRewardedVideoStarted();
                if (mAdListener != null) {
                    mAdListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                super.onRewardedVideoCompleted();
                if (mAdListener != null) {
                    mAdListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onUserRewarded(AdReward adReward, String adUnitId, String showPlacement,
                String networkName, String waterfallClassName, int waterfallSize, String creativeId,
                double revenue) {
                if (mAdListener != null) {
                    // The reward reaches the app first; tracking passes null as the displayed
                    // network name.
                    mAdListener.onUserRewarded(adReward);
                }
                AdEventUtil.trackAdGottenCredit("rewarded", adUnitId, showPlacement,
                    null, networkName, waterfallClassName, waterfallSize, creativeId, revenue);
            }
        };

    @Override
    public void onClientShowingLimitation(String limitation) {
        // Delegates without a placement.
        onClientShowingLimitation(null, limitation);
    }

    @Override
    public void onClientShowingLimitation(String mPlacement, String limitation) {
        String mEventValue = AdEventUtil.decorateLimitation(limitation, isReady());
        // Status and failure interval are appended only when the ad is not ready; a ready ad logs
        // only the decorated limitation.
        if (!isReady()) {
            String reason = ", Reason: " + mAdStatus;
            mEventValue += reason;
            // Shifts the previous failure time before stamping the new one: failures at 1000 and
            // 4000 ms give ", Failed interval: 3000"; when the previous time is 0, no interval is
            // added.
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                mEventValue += ", Failed interval: " + (mShowFailedTimestamp
                    - mLastShowFailedTimestamp);
            }
        }
        AdEventUtil.trackAdShowEvent("rewarded", mAdUnitId, mPlacement, mEventValue);
    }

    @Override
    protected void clientInvokingShowAd(String mPlacement, String error) {
        // Only the exact "Ad Not Ready" error is decorated; a null error records a show that goes
        // ahead, and the failure timestamps are shared with onClientShowingLimitation.
        if ("Ad Not Ready".equals(error)) {
            String reason = ", Reason: " + mAdStatus;
            error += reason;
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();

            if (mLastShowFailedTimestamp != 0) {
                error += ", Failed interval: " + (mShowFailedTimestamp - mLastShowFailedTimestamp);
            }
        }

        AdEventUtil.trackAdShowEvent("rewarded", mAdUnitId, mPlacement, error);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Subclasses call this before loading, so load duration and the status reason reflect this
        // request.
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();

        AdEventUtil.trackAdRequestEvent("rewarded", mAdUnitId, placement);
    }

    @Override
    public void showAd(String mPlacement) {
        // The stored placement is read by later display, click, close and reward callbacks.
        mShowPlacement = mPlacement;

        AdEventUtil.trackAdShowingEvent("rewarded", mAdUnitId, mPlacement);
    }

    public void setAdListener(RewardedAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void destroyAd() {
        mAdListener = null;
        // Status returns to idle, so a later not-ready show reports that as its reason.
        mAdStatus = "Ad is idle";
    }

    @Override
    public void setReloadAfterFailed(boolean reload) {
        // Read by the MAX helper when a load or a display fails.
        mReload = reload;
    }
}
