/*
 * Loads and shows interstitial ads through the AppLovin MAX SDK and forwards each SDK callback to
 * the inherited internal listener, adding waterfall details where they exist. Each loadAdInternal
 * call destroys the previous MaxInterstitialAd, cancels pending retries, and builds a fresh ad
 * with a new listener. A failed load is retried on the main thread with exponential backoff while
 * reloading is enabled. showAd checks readiness first and then lets the base class record the show
 * placement. destroyAd clears the ad reference, which also stops any retry that is already queued.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.android.ads.util.OxAdValueUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class MaxInterstitialAdHelper extends OxInterstitialAdHelper {
    /**
     * Replaced on every loadAdInternal call and set to null by destroyAd; queued retries and
     * isReady depend on that null.
     */
    private MaxInterstitialAd mInterstitialAd;
    /**
     * Consecutive failed loads, used as the backoff exponent. Only onAdLoaded resets it, so the
     * count carries across loadAdInternal calls.
     */
    private int mRetryAttempt;
    /**
     * Bound to the main looper so delayed reloads run on the UI thread; its queue holds only retry
     * runnables, so clearing all of it is allowed.
     */
    private final Handler mReloadHandler = new Handler(Looper.getMainLooper());

    public MaxInterstitialAdHelper(Activity context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // The base call stamps mRequestTimestamp and the load placement before the request, so
        // load durations are measured from this point.
        super.loadAdInternal(placement);
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        // Drops any retry still queued for the ad being replaced, so it cannot reload the new
        // instance on an old schedule.
        mReloadHandler.removeCallbacksAndMessages(null);
        mInterstitialAd = new MaxInterstitialAd(mAdUnitId, (Activity) mContext);
        MaxAdListener maxAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                mRetryAttempt = 0;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // -1 stands in for the response count and latency when the ad has no waterfall
                    // info.
                    int responseInfoSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), waterfallName, responseInfoSize, latencyMillis, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int responseInfoSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, responseInfoSize, latencyMillis, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int responseInfoSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    // The shown duration is measured from mShowingTimestamp, which the base
                    // listener sets in onAdDisplayed.
                    mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, responseInfoSize, latencyMillis, ad.getCreativeId(), ad.getRevenue(), getDuration(mShowingTimestamp));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int responseInfoSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, responseInfoSize, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }

                if (mReload) {
                    mRetryAttempt++;
                    // The delay is 2^min(6, attempt) seconds: attempt 1 waits 2 s, attempt 3 waits
                    // 8 s, and attempt 6 or later is capped at 64 s.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryAttempt)));
                    mReloadHandler.postDelayed(() -> {
                        // If destroyAd ran during the delay, the field is null and the retry does
                        // nothing.
                        if (mInterstitialAd != null) {
                            reloadAd(placement);
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int responseInfoSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), mShowPlacement, null, ad.getNetworkName(),
                            waterfallName, responseInfoSize, ad.getCreativeId(), getDuration(mRequestTimestamp));
                }

                if (mReload) {
                    // A failed display triggers an immediate reload, with no backoff and no change
                    // to mRetryAttempt.
                    reloadAd(placement);
                }
            }
        };
        mInterstitialAd.setListener(maxAdListener);
        // Impression revenue is reported through a separate revenue listener, not through the ad
        // listener above.
        mInterstitialAd.setRevenueListener(OxAdValueUtils::logMaxImpressionRevenue);
        mInterstitialAd.loadAd();
    }

    /**
     * Reloads the current instance without calling super.loadAdInternal, so no new request event
     * is logged and retried load durations are still measured from the original request time.
     */
    private void reloadAd(String placement) {
        mInterstitialAd.loadAd();
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // A show attempt that is not ready is still logged, with the reason "Ad Not Ready". The
        // base class matches that exact string to add status and interval details.
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }

        clientInvokingShowAd(placement, null);
        mInterstitialAd.showAd(placement);

        // Runs after the SDK show call. It stores mShowPlacement, which the display, click and
        // close callbacks report.
        super.showAd(placement);
    }

    @Override
    public void destroyAd() {
        if (null != mInterstitialAd) {
            mInterstitialAd.destroy();
        }
        // Setting the field to null makes isReady return false and makes any retry already running
        // skip its reload.
        mInterstitialAd = null;

        mReloadHandler.removeCallbacksAndMessages(null);

        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }
}
