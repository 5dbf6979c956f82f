/*
 * Loads and shows one Google Mobile Ads interstitial for a single ad unit, passes each load, show,
 * click and close event to the inherited internal listener, and logs paid revenue. When mReload is
 * set, a failed load is retried on the main thread with growing delays, up to six times. A network
 * listener cancels pending retries on disconnect and reloads at once on reconnect. isReady only
 * checks for a loaded ad reference, which is cleared on dismissal, so each loaded ad is shown at
 * most once.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.android.ads.constants.AdFormat;
import com.adsdk.android.ads.constants.OxSdkConstants;
import com.adsdk.android.ads.util.AdSdkLog;
import com.adsdk.android.ads.util.ConnectivityEngine;
import com.adsdk.android.ads.util.OxAdValueUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.concurrent.TimeUnit;

public class AdmobInterstitialAdHelper extends OxInterstitialAdHelper {

    private static final String TAG = "InterstitialAdHelper";

    /**
     * The field is set only in onAdLoaded, and it is null before the first load, after a failed
     * load, after dismissal and after destroyAd.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * The handler is bound to the main looper, so retries run on the UI thread, and
     * removeCallbacksAndMessages(null) drops every pending retry at once.
     */
    private final Handler mReloadHandler = new Handler(Looper.getMainLooper());
    /**
     * This counts the failed loads since the last success and is reset on success and on a
     * reconnect reload; a nonzero value means a retry is pending or all six retries are used up.
     */
    private int mRetryAttempt;
    private final ConnectivityEngine mConnectivityEngine;

    public AdmobInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);

        mConnectivityEngine = new ConnectivityEngine(activity);
        // Reconnect acts only after a failure (mRetryAttempt nonzero): the pending wait is dropped
        // and a fresh load starts with the count at 0, so after three failures the 8-second wait
        // is skipped.
        mConnectivityEngine.registerNetworkChangeListener(connected -> {
            if (!connected) {
                // A retry made while offline would fail, so pending ones are cancelled, and the
                // count is kept so that a reconnect knows to reload.
                mReloadHandler.removeCallbacksAndMessages(null);
                return;
            }

            if (mRetryAttempt != 0) {
                mReloadHandler.removeCallbacksAndMessages(null);
                if (mReload) {
                    mRetryAttempt = 0;
                    loadAdInternal(mLoadPlacement);
                }
            }
        });
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        AdRequest request = new AdRequest.Builder().build();

        InterstitialAd.load(mContext, mAdUnitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd ad) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                AdSdkLog.d(TAG, "The ad was loaded.");

                // A success ends the backoff sequence, so the next failure starts again at 2
                // seconds.
                mRetryAttempt = 0;

                mInterstitialAd = ad;
                // Most callbacks read the network name from the captured ad rather than the field,
                // because dismissal clears the field before onAdClosed is reported.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                        AdSdkLog.d(TAG, "The ad was dismissed.");

                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd = null;

                        // The close duration is measured from mShowingTimestamp, while load and
                        // display failures are measured from mRequestTimestamp.
                        if (mInternalAdListener != null) {
                            String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement,
                                    null, networkName, null, 0,
                                    0, null, 0,
                                    getDuration(mShowingTimestamp));
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdSdkLog.d(TAG, "The ad failed to show.");

                        if (mInternalAdListener != null) {
                            String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.onAdDisplayFailed(mAdUnitId, adError.getMessage(), mShowPlacement,
                                    null, networkName, null, 0,
                                    null,
                                    getDuration(mRequestTimestamp));
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdSdkLog.d(TAG, "The ad was shown.");

                        if (mInternalAdListener != null) {
                            String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null,
                                    networkName, null, 0, 0,
                                    null, 0);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (mInternalAdListener != null) {
                            // This callback reads the field instead, so networkName is null once
                            // the field has been cleared.
                            ResponseInfo responseInfo = mInterstitialAd != null ? mInterstitialAd.getResponseInfo() : null;
                            String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

                            mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement,
                                    null, networkName, null, 0,
                                    null, 0);
                        }
                    }
                });
                // The adapter name falls back to "unknown" whenever the field is null.
                mInterstitialAd.setOnPaidEventListener(adValue -> {
                    String adapterName = mInterstitialAd != null ? mInterstitialAd.getResponseInfo()
                            .getMediationAdapterClassName() : "unknown";
                    OxAdValueUtils.logAdmobImpressionRevenue(
                            mAdUnitId,
                            AdFormat.INTERSTITIAL,
                            adapterName,
                            adValue);
                });
                // The listener hears of the load only after both callbacks are attached, so a show
                // started from onAdLoaded still reports its events.
                if (mInternalAdListener != null) {
                    String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp),
                            null, networkName, null, 0,
                            0, null, 0);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                AdSdkLog.i(TAG, loadAdError.getMessage());

                mInterstitialAd = null;

                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
                }

                // The delay is 2^attempt seconds, so attempt 1 waits 2 s and attempt 6 waits 64 s;
                // after a seventh failure nothing is scheduled, and only a reconnect starts
                // loading again. Each retry reuses the original placement.
                if (mReload) {
                    mRetryAttempt++;

                    if (mRetryAttempt <= 6) {
                        // Math.pow returns a double, which is cast to long before the seconds
                        // become milliseconds; 2^6 = 64 s gives 64000 ms.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, mRetryAttempt));
                        mReloadHandler.postDelayed(() -> {
                            loadAdInternal(placement);
                        }, delayMillis);
                    }
                }
            }
        });
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // A show call made before the ad is ready is still reported, with AD_NOT_READY as the
        // limitation; a ready show passes null.
        if (!isReady()) {
            AdSdkLog.d(TAG, "The interstitial ad wasn't ready yet.");
            clientInvokingShowAd(placement, OxSdkConstants.AdShowLimitation.AD_NOT_READY);
            return;
        }

        clientInvokingShowAd(placement, null);

        // The cast needs mContext to be an Activity, or it throws ClassCastException.
        SpecialsBridge.interstitialAdShow(mInterstitialAd, (Activity) mContext);
        super.showAd(placement);
    }

    @Override
    public void destroyAd() {
        mInterstitialAd = null;
        // Both the pending retries and the network listener are removed, so neither can start a
        // new load after destroy.
        mReloadHandler.removeCallbacksAndMessages(null);
        mConnectivityEngine.unregisterNetworkChangeListener();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mInterstitialAd != null;
    }
}
