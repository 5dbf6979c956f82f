/*
 * Loads and shows an AdMob rewarded ad and turns Google Mobile Ads callbacks into calls on the
 * inherited mInternalAdListener. On a successful load it keeps the returned RewardedAd, attaches
 * full-screen, paid-event and reward handlers, and reports success. On a failed load it clears the
 * ad and, when mReload is on, schedules retries on a main-thread Handler with exponential backoff.
 * A connectivity listener cancels pending retries when the device goes offline, and restarts
 * loading when it comes back online after failures. isReady depends only on whether an ad is held;
 * dismissal and destroyAd both clear it.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.android.ads.util.AdSdkLog;
import com.adsdk.android.ads.util.ConnectivityEngine;
import com.adsdk.android.ads.util.OxAdValueUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.concurrent.TimeUnit;

public class AdmobRewardedAdHelper extends OxRewardedAdHelper {

    private static final String TAG = "AdmobRewardedAdHelper";

    /**
     * Count of consecutive failed loads. It is reset to 0 on success and by the online handler,
     * and it limits scheduled retries to six.
     */
    private int mRetryAttempt;

    private RewardedAd mRewardedAd;
    /**
     * Main-looper handler that holds every pending reload, so one removeCallbacksAndMessages(null)
     * cancels them all.
     */
    private final Handler mReloadHandler = new Handler(Looper.getMainLooper());
    private final ConnectivityEngine mConnectivityEngine;

    public AdmobRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);

        mConnectivityEngine = new ConnectivityEngine(activity);
        // Going offline cancels pending retries. Coming back online after failures also cancels
        // them and, with reload on, resets the count so backoff restarts at the shortest delay
        // and starts a new load.
        mConnectivityEngine.registerNetworkChangeListener(isOnline -> {
            if (!isOnline) {
                mReloadHandler.removeCallbacksAndMessages(null);
            } else {
                // A zero count means no failure is waiting for a retry, so coming back online
                // after a successful load does nothing.
                if (mRetryAttempt != 0) {
                    mReloadHandler.removeCallbacksAndMessages(null);
                    if (mReload) {
                        mRetryAttempt = 0;
                        mReloadHandler.post(() -> loadAdInternal(mLoadPlacement));
                    }
                }
            }
        });
    }

    @Override
    protected void loadAdInternal(String loadPlacement) {
        // The base step runs before the request, so its bookkeeping comes before any callback.
        super.loadAdInternal(loadPlacement);
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(mContext, mAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdSdkLog.d(TAG, loadAdError.getMessage());
                mRewardedAd = null;
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), loadPlacement, getDuration(mRequestTimestamp));
                }

                if (mReload) {
                    mRetryAttempt++;
                    // Example: failures 1 to 6 wait 2, 4, 8, 16, 32 and 64 seconds. The seventh
                    // failure schedules nothing, which leaves further loads to the online handler
                    // or another caller.
                    if (mRetryAttempt <= 6) {
                        // Exponential backoff: 2^attempt seconds
                        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, mRetryAttempt));
                        mReloadHandler.postDelayed(() -> {
                            // Retries reuse the placement captured by this request, while the
                            // online handler uses mLoadPlacement.
                            loadAdInternal(loadPlacement);
                        }, delay);
                    }
                }
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                AdSdkLog.d(TAG, "Ad was loaded.");
                // A success clears the failure count, so the next failure starts again at the 2
                // second delay.
                mRetryAttempt = 0;

                // Handlers are attached before the listener hears of the load, so an ad shown from
                // that callback already reports its events.
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdSdkLog.d(TAG, "Ad was shown.");
                        if (mInternalAdListener != null) {
                            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, adapterName, null, 0, 0, null, 0.0);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdSdkLog.d(TAG, "Ad failed to show.");
                        if (mInternalAdListener != null) {
                            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                            // The display failure duration is measured from the load request time,
                            // not from the show attempt.
                            mInternalAdListener.onAdDisplayFailed(mAdUnitId, adError.getMessage(), mShowPlacement, null, adapterName, null, 0, null, getDuration(mRequestTimestamp));
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdSdkLog.d(TAG, "Ad was dismissed.");
                        // Clearing the ad makes isReady false; nothing here starts a new load
                        // after dismissal.
                        mRewardedAd = null;
                        if (mInternalAdListener != null) {
                            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement, null, adapterName, null, 0, 0, null, 0.0, getDuration(mShowingTimestamp));
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (mInternalAdListener != null) {
                            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, adapterName, null, 0, null, 0.0);
                        }
                    }
                });

                mRewardedAd.setOnPaidEventListener(adValue -> {
                    // Revenue events can arrive after dismissal has cleared mRewardedAd, so the
                    // adapter name falls back to "unknown".
                    String adapterName = (mRewardedAd != null) ?
                            mRewardedAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
                    OxAdValueUtils.logAdmobImpressionRevenue(mAdUnitId, "rewarded", adapterName, adValue);
                });

                if (mInternalAdListener != null) {
                    String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                    mInternalAdListener.onAdLoaded(mAdUnitId, loadPlacement, getDuration(mRequestTimestamp), null, adapterName, null, 0, 0, null, 0.0);
                }

            }
        });
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String showPlacement) {
        // A show on an ad that is not ready is tracked with the "Ad Not Ready" reason and then
        // abandoned, without reaching super.showAd.
        if (!isReady()) {
            AdSdkLog.d(TAG, "The rewarded ad wasn't ready yet.");
            clientInvokingShowAd(showPlacement, "Ad Not Ready");
            return;
        }

        clientInvokingShowAd(showPlacement, null);

        // mContext must be an Activity; otherwise this cast throws ClassCastException.
        SpecialsBridge.rewardedAdShow(mRewardedAd, (Activity) mContext,
                (OnUserEarnedRewardListener) rewardItem -> {
                    AdSdkLog.d(TAG, "The user earned the reward.");
                    if (mInternalAdListener != null) {
                        // Copies the AdMob reward amount and type into the AdReward amount and
                        // label.
                        AdReward reward = new AdReward();
                        reward.setAmount(rewardItem.getAmount());
                        reward.setLabel(rewardItem.getType());

                        // The ad may already be cleared when the reward arrives, in which case the
                        // adapter name stays null.
                        ResponseInfo responseInfo = mRewardedAd != null ? mRewardedAd.getResponseInfo() : null;
                        String adapterName = null;
                        if (responseInfo != null) {
                            adapterName = responseInfo.getMediationAdapterClassName();
                        }
                        mInternalAdListener.onUserRewarded(reward, mAdUnitId, mShowPlacement, adapterName, null, 0, null, 0.0);
                    }
                });
        // Reached only after the show has been requested; the not-ready path returns before this
        // point.
        super.showAd(showPlacement);
    }

    @Override
    public void destroyAd() {
        // Clears the ad, cancels queued retries and stops network callbacks before the base
        // teardown runs.
        mRewardedAd = null;
        mReloadHandler.removeCallbacksAndMessages(null);
        mConnectivityEngine.unregisterNetworkChangeListener();

        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mRewardedAd != null;
    }
}
