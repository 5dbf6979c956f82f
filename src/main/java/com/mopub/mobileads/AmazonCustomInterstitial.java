/*
 * Loads an interstitial in two stages: a bid request goes through the Amazon ads SDK for the
 * placement named in the server extras, and on success a MoPub interstitial for a second ad unit
 * loads with the bid's keywords attached. The inner listener class passes that interstitial's
 * events on to the custom-event listener. Once a load is reported, a one-hour handler timer
 * reports EXPIRED and invalidates everything unless it is cancelled first. Bid failures, inner
 * failures, showing and invalidation cancel that timer. showInterstitial has an effect only after
 * the second stage has created its interstitial.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class AmazonCustomInterstitial extends CustomEventInterstitial {
    private static final String PLACEMENT_APP_ID_KEY = "placement_app_id";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String PLACEMENT_MOPUB_ID = "placement_mopub_id";
    /**
     * 1000 × 60 × 60 = 3,600,000 ms, the delay posted for the expiration timer.
     */
    private static final int ONE_HOURS_MILLIS = 1000 * 60 * 60;
    /**
     * Set at the start of a valid load and read by every relayed callback. onInvalidate clears it
     * only when a bid request was made; events arriving after that are dropped.
     */
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so the
     * expiration runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private MoPubInterstitial mMoPubInterstitial;
    private DTBAdRequest mAdLoader;
    /**
     * Expiration reports EXPIRED and then calls onInvalidate, which clears the listener, so the ad
     * reports nothing more after expiring.
     */
    private Runnable mAdExpiration = new Runnable() {
        @Override
        public void run() {
            if (mInterstitialListener != null) {
                MoPubLog.d("Expiring unused Amazon Interstitial ad due to Amazon's 60-minute " +
                        "expiration policy.");
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.EXPIRED);
                onInvalidate();
            }
        }
    };

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // All three extras must be present and non-empty. Otherwise the load fails at once with a
        // configuration error and no request is made.
        if (extrasAreValid(serverExtras)) {
            final String amazonId = serverExtras.get(PLACEMENT_APP_ID_KEY);
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            final String mopubId = serverExtras.get(PLACEMENT_MOPUB_ID);

            mInterstitialListener = customEventInterstitialListener;
            // Registration and its global settings are applied before the request is built.
            // Testing, logging and geolocation are all switched off on each load.
            AdRegistration.getInstance(amazonId, context);
            AdRegistration.enableTesting(false);
            AdRegistration.enableLogging(false);
            AdRegistration.useGeoLocation(false);
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
            mAdLoader = new DTBAdRequest();
            mAdLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(placementId));
            mAdLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // Cancel Expiration
                    cancelExpirationTimer();

                    String errorMessage = "aps Failed to load the interstitial ad: " +
                            adError.getMessage();
                    Log.e("mopub", errorMessage);
                    if (mInterstitialListener != null) {
                        // Maps SDK codes to MoPub codes. For example, REQUEST_ERROR becomes
                        // ADAPTER_CONFIGURATION_ERROR, both NETWORK_ERROR and NO_ERROR become
                        // NETWORK_INVALID_STATE, and any unlisted code becomes UNSPECIFIED.
                        if (adError.getCode() == AdError.ErrorCode.INTERNAL_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                        } else if (adError.getCode() == AdError.ErrorCode.NETWORK_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                        } else if (adError.getCode() == AdError.ErrorCode.NETWORK_TIMEOUT) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                        } else if (adError.getCode() == AdError.ErrorCode.NO_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                        } else if (adError.getCode() == AdError.ErrorCode.NO_FILL) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                        } else if (adError.getCode() == AdError.ErrorCode.REQUEST_ERROR) {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        } else {
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                        }
                    }
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {

                    // A successful bid does not report loaded yet. The listener on this second
                    // interstitial reports loaded or failed once its own load finishes.
                    mMoPubInterstitial = new MoPubInterstitial(context, mopubId);
                    mMoPubInterstitial.setKeywords(adResponse.getMoPubKeywords());
                    mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitialListener());
                    mMoPubInterstitial.load();
                }
            });
        } else if (customEventInterstitialListener != null) {
            customEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // The timer is removed first, so expiration cannot fire on an ad that is being torn down.
        cancelExpirationTimer();
        if (mAdLoader != null) {
            mAdLoader.stop();
            mInterstitialListener = null;
        }
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }
    }

    @Override
    protected void showInterstitial() {
        // Before the second stage exists, for example after a bid failure, this does nothing and
        // sends no callback.
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.show();
        }
    }

    private void cancelExpirationTimer() {
        mHandler.removeCallbacks(mAdExpiration);
    }

    /**
     * TextUtils.isEmpty treats a missing key (null) the same as an empty value, so either makes
     * the extras invalid.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String appIdKey = serverExtras.get(PLACEMENT_APP_ID_KEY);
        final String placementIdKey = serverExtras.get(PLACEMENT_ID_KEY);
        final String mopubIdKey = serverExtras.get(PLACEMENT_MOPUB_ID);
        return !TextUtils.isEmpty(appIdKey) &&
                !TextUtils.isEmpty(placementIdKey) &&
                !TextUtils.isEmpty(mopubIdKey);
    }

    /**
     * Relays inner interstitial events to the custom-event listener. Each callback checks for null
     * because invalidation or expiration may already have cleared the listener.
     */
    class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial,
                                         MoPubErrorCode moPubErrorCode) {
            // Cancel expiration timer
            cancelExpirationTimer();
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(moPubErrorCode);
            }
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Cancel Expiration
            cancelExpirationTimer();

            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }

            // Launch Expiration
            mHandler.postDelayed(mAdExpiration, ONE_HOURS_MILLIS);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // Cancel Expiration
            cancelExpirationTimer();

            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown();
            }
        }
    }
}
