/*
 * Wraps an AppLovin MAX rewarded ad so that the shared rewarded-helper base receives load,
 * display, click, close, failure and reward events with waterfall details attached. loadAdInternal
 * records the request through the base, binds a listener and a revenue logger to the MAX ad, and
 * starts loading. showAd checks readiness, clears the per-show reward flag and shows the ad. The
 * listener turns each MAX callback into a call on mInternalAdListener, giving the waterfall name,
 * response count and latency, or -1 when MAX gives no waterfall. Failed loads retry on a
 * main-thread handler with growing delays while reloading is on, and destroyAd cancels any pending
 * retries.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.android.ads.util.OxAdValueUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class MaxRewardedAdHelper extends OxRewardedAdHelper {

    /**
     * Main-looper handler that runs delayed load retries; destroyAd clears every queued post so no
     * retry runs after teardown.
     */
    private final Handler mReloadHandler = new Handler(Looper.getMainLooper());

    private MaxRewardedAd mRewardedAd;
    /**
     * Set by onUserRewarded and cleared in showAd before each show, so onAdHidden can tell whether
     * the current show has already granted a reward; volatile so that writes from SDK callbacks
     * are visible across threads.
     */
    private volatile boolean mUserRewarded = false;
    /**
     * Uptime in milliseconds when the last video started; onAdHidden measures elapsed play time
     * from it for the 15-second rule.
     */
    private long mOnRewardedVideoStartedTime = 0L;
    /**
     * Count of consecutive failed loads; it is raised on each load failure, reset to 0 on success,
     * and used as the exponent of the retry delay.
     */
    private int mRetryAttempt;

    public MaxRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void loadAdInternal(String loadPlacement) {
        // The base call comes first so that the load placement, status and mRequestTimestamp are
        // set before any callback reads them to compute load duration.
        super.loadAdInternal(loadPlacement);
        mRewardedAd = MaxRewardedAd.getInstance(mAdUnitId,
                (Activity) mContext);
        // The listener captures loadPlacement, so load results, including those of later automatic
        // retries, are reported with the placement of the loadAdInternal call that installed it.
        mRewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                // uptimeMillis does not jump when the wall clock changes, so the elapsed play time
                // computed in onAdHidden stays consistent.
                mOnRewardedVideoStartedTime = SystemClock.uptimeMillis();
                if (mInternalAdListener != null) {
                    mInternalAdListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                mUserRewarded = true;
                if (mInternalAdListener != null) {
                    AdReward adReward = new AdReward();
                    adReward.setLabel(reward.getLabel());
                    adReward.setAmount(reward.getAmount());
                    // Waterfall info may be null; the name is then null and the size -1, so
                    // tracking still receives a value.
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName =
                        waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallSize =
                        waterfallInfo != null ? waterfallInfo.getNetworkResponses().size()
                            : -1;
                    mInternalAdListener.onUserRewarded(adReward, mAdUnitId, mShowPlacement,
                            ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(),
                            ad.getRevenue());
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Resetting here restarts the backoff: after a success, the next failure waits 2
                // seconds again.
                mRetryAttempt = 0;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName =
                        waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallSize =
                        waterfallInfo != null ? waterfallInfo.getNetworkResponses().size()
                            : -1;
                    long waterfallLatency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    // Load duration is measured from mRequestTimestamp, which the base
                    // loadAdInternal set; the fourth argument is passed as null.
                    mInternalAdListener.onAdLoaded(mAdUnitId, loadPlacement,
                            getDuration(mRequestTimestamp),
                            null, ad.getNetworkName(),
                            waterfallName, waterfallSize, waterfallLatency, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName =
                        waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallSize =
                        waterfallInfo != null ? waterfallInfo.getNetworkResponses().size()
                            : -1;
                    long waterfallLatency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    // The display is reported with mShowPlacement, which the base showAd records,
                    // not with the load placement.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement,
                        null,
                        ad.getNetworkName(),
                        waterfallName, waterfallSize, waterfallLatency, ad.getCreativeId(),
                        ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName =
                        waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallSize =
                        waterfallInfo != null ? waterfallInfo.getNetworkResponses().size()
                            : -1;
                    long waterfallLatency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;

                    if (!mUserRewarded) {
                        // No reward callback arrived: grant a fallback reward, but for Google
                        // networks only once the video has been playing for at least 15 seconds.
                        String adNetworkName = ad.getNetworkName();
                        // When no reward callback arrived, a network whose name does not match
                        // Google gets an empty AdReward as soon as the ad closes.
                        if (!isGoogleAds(adNetworkName)) {
                            mInternalAdListener.onUserRewarded(new AdReward(), mAdUnitId,
                                mShowPlacement,
                                ad.getNetworkName(),
                                waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue());
                        } else {
                            // Example: the video starts at uptime 100000 and is hidden at 112000,
                            // giving 12000 < 15000, so no reward is sent; hidden at 116000 gives
                            // 16000, and the reward is sent.
                            boolean tooLong =
                                SystemClock.uptimeMillis() - mOnRewardedVideoStartedTime >=
                                    TimeUnit.SECONDS.toMillis(15);
                            if (tooLong) {
                                mInternalAdListener.onUserRewarded(new AdReward(), mAdUnitId,
                                    mShowPlacement,
                                    ad.getNetworkName(),
                                    waterfallName, waterfallSize, ad.getCreativeId(),
                                    ad.getRevenue());
                            }
                        }
                    }
                    // The close is reported after any fallback reward, so listeners see the reward
                    // before onAdClosed; show duration runs from mShowingTimestamp, which the base
                    // set when it handled onAdDisplayed.
                    mInternalAdListener.onAdClosed(mAdUnitId,
                        mShowPlacement,
                        null,
                        ad.getNetworkName(),
                        waterfallName, waterfallSize, waterfallLatency, ad.getCreativeId(),
                        ad.getRevenue(),
                        getDuration(mShowingTimestamp));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName =
                        waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallSize =
                        waterfallInfo != null ? waterfallInfo.getNetworkResponses().size()
                            : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement,
                        null,
                        ad.getNetworkName(),
                        waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (mInternalAdListener != null) {
                    // The unit id reported here comes from the MAX argument, not from mAdUnitId.
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(),
                            loadPlacement, getDuration(mRequestTimestamp));
                }

                if (mReload) {
                    mRetryAttempt++;
                    // The delay is 2^min(6, attempt) seconds: attempts 1, 2 and 3 wait 2, 4 and 8
                    // s, and from the sixth attempt on it stays at 64 s.
                    long delayMillis = TimeUnit.SECONDS.toMillis(
                        (long) Math.pow(2, Math.min(6, mRetryAttempt)));

                    // The retry re-checks mRewardedAd because destroyAd may have nulled it while
                    // the post was pending; it calls loadAd directly, so no new request event or
                    // timestamp is recorded.
                    mReloadHandler.postDelayed(() -> {
                        if (mRewardedAd != null) {
                            mRewardedAd.loadAd();
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName =
                        waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallSize =
                        waterfallInfo != null ? waterfallInfo.getNetworkResponses().size()
                            : -1;
                    // The unit id here comes from the ad object rather than from mAdUnitId.
                    mInternalAdListener.onAdDisplayFailed(ad.getAdUnitId(),
                            error.getMessage(),
                        mShowPlacement,
                        null,
                        ad.getNetworkName(),
                        waterfallName, waterfallSize,
                        ad.getCreativeId(),
                        getDuration(mRequestTimestamp));
                }

                // After a display failure, a reload starts at once, without the backoff used for
                // load failures.
                if (mReload) {
                    mRewardedAd.loadAd();
                }
            }
        });
        // MAX revenue callbacks are passed straight to OxAdValueUtils.logMaxImpressionRevenue.
        mRewardedAd.setRevenueListener(OxAdValueUtils::logMaxImpressionRevenue);

        mRewardedAd.loadAd();
    }

    /**
     * Case-insensitive match on "google" or "admob" anywhere in the network name; null or empty
     * names count as non-Google, so they get the immediate fallback reward.
     */
    private boolean isGoogleAds(String adNetworkName) {
        if (TextUtils.isEmpty(adNetworkName)) {
            return false;
        }

        return adNetworkName.toLowerCase().contains("google")
            || adNetworkName.toLowerCase().contains("admob");
    }

    @Override
    public boolean isReady() {
        // False after destroyAd has nulled the ad, and whenever MAX reports the ad as not ready.
        return mRewardedAd != null && mRewardedAd.isReady();
    }

    @Override
    public void showAd() {
        // Shows with no placement, so show tracking and later callbacks carry a null placement.
        showAd(null);
    }

    @Override
    public void showAd(String mPlacement) {

        if (!isReady()) {
            // Reason 1: Ad is already showing; Reason 2: Ad is not loaded
            clientInvokingShowAd(mPlacement, "Ad Not Ready");
            return;
        }
        // Cleared only once the show will go ahead, so a refused call does not wipe the reward
        // state of a show still on screen.
        mUserRewarded = false;

        // Logs the accepted show attempt with a null error before showing; super.showAd then
        // stores the placement that later display, click, close and reward callbacks use.
        clientInvokingShowAd(mPlacement, null);
        mRewardedAd.showAd(mPlacement);
        super.showAd(mPlacement);
    }

    @Override
    public void destroyAd() {
        if (mRewardedAd != null) {
            mRewardedAd.destroy();
        }
        // Dropping the reference makes isReady return false and makes any retry still queued skip
        // its load.
        mRewardedAd = null;
        mReloadHandler.removeCallbacksAndMessages(null);

        // The base then detaches the app listener and sets the status back to idle.
        super.destroyAd();
    }
}
