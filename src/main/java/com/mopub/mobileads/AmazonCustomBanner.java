/*
 * Banner adapter that first requests a bid from Amazon's APS SDK for the given size and slot, then
 * loads a MoPub banner for a separate ad unit carrying the bid keywords from the response. It
 * forwards that view's load, failure, click, expand and collapse callbacks to the mediation
 * listener. It needs three non-empty server extras and Integer width and height local extras, or
 * it fails at once. onInvalidate stops the pending bid request and tears down the view.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;

import java.util.Map;

public class AmazonCustomBanner extends CustomEventBanner {

    /**
     * Set in loadBanner and stopped in onInvalidate.
     */
    private DTBAdRequest mAdLoader;
    /**
     * Created only after a successful bid; onInvalidate destroys it if it exists.
     */
    private MoPubView mMoPubView;
    private static final String PLACEMENT_APP_ID_KEY = "placement_app_id";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String PLACEMENT_MOPUB_ID = "placement_mopub_id";
    private CustomEventBannerListener mBannerListener;


    //if extra not valid return false
    private boolean extrasAreValid(Map<String, String> serverExtras) {

        // The app id, slot id and MoPub unit id must all be non-empty.
        final String app_id = serverExtras.get(PLACEMENT_APP_ID_KEY);
        final String placement_id = serverExtras.get(PLACEMENT_ID_KEY);
        final String mopub_id = serverExtras.get(PLACEMENT_MOPUB_ID);
        return !TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(placement_id) && !TextUtils.isEmpty(mopub_id);
    }


    /**
     * Only boxed Integer values pass; a Long or a missing value fails validation.
     */
    private boolean localExtrasAreValid(Map<String, Object> localExtras) {

        Object width = localExtras.get("com_mopub_ad_width");
        Object height = localExtras.get("com_mopub_ad_height");
        return width instanceof Integer && height instanceof Integer;
    }


    /**
     * Both validation failures report ADAPTER_CONFIGURATION_ERROR and return before the SDK is set
     * up or any request is made.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (!extrasAreValid(serverExtras)) {
            if (customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        final String aps_id = serverExtras.get(PLACEMENT_APP_ID_KEY);
        final String placement_id = serverExtras.get(PLACEMENT_ID_KEY);
        final String mopub_id = serverExtras.get(PLACEMENT_MOPUB_ID);
        if (!localExtrasAreValid(localExtras)) {
            if (customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        // These unboxing casts cannot fail, because localExtrasAreValid has already checked both
        // values are Integers.
        int height = (int) localExtras.get("com_mopub_ad_height");
        int width = (int) localExtras.get("com_mopub_ad_width");

        // Registers the app id and turns off test mode, logging and geolocation before any
        // request, then sets the MRAID policy to MoPub mode.
        AdRegistration.getInstance(aps_id, context);
        AdRegistration.enableTesting(false);
        AdRegistration.enableLogging(false);
        AdRegistration.useGeoLocation(false);
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);

        // Stored in a field so the asynchronous callbacks below report through it.
        mBannerListener = customEventBannerListener;
        mAdLoader = new DTBAdRequest();

        // Width, height and the APS slot id together define the single size requested.
        DTBAdSize adSize = new DTBAdSize(width, height, placement_id);
        mAdLoader.setSizes(adSize);


        // Amazon banner

        mAdLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {

                Log.e("mopub", "aps Failed to load the ad: " + adError.getMessage());
                if (mBannerListener != null) {

                    // NETWORK_ERROR and NO_ERROR both map to NETWORK_INVALID_STATE, REQUEST_ERROR
                    // maps to a configuration error, and any unlisted code maps to UNSPECIFIED.
                    if (adError.getCode() == AdError.ErrorCode.INTERNAL_ERROR) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    } else if (adError.getCode() == AdError.ErrorCode.NETWORK_ERROR) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                    } else if (adError.getCode() == AdError.ErrorCode.NETWORK_TIMEOUT) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                    } else if (adError.getCode() == AdError.ErrorCode.NO_ERROR) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                    } else if (adError.getCode() == AdError.ErrorCode.NO_FILL) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
                    } else if (adError.getCode() == AdError.ErrorCode.REQUEST_ERROR) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    } else {
                        mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
                    }
                }
            }

            // A successful bid yields keywords that are attached to a MoPub request for the
            // separate unit id; that banner is what is actually shown.
            @Override
            public void onSuccess(DTBAdResponse response) {
                mMoPubView = new MoPubView(context);
                mMoPubView.setAdUnitId(mopub_id);
                mMoPubView.setKeywords(response.getMoPubKeywords());
                // Refresh is disabled so the view makes a single request tied to this bid.
                mMoPubView.setAutorefreshEnabled(false);
                mMoPubView.loadAd();
                // Each callback forwards to the stored listener only if it is not null, and the
                // loaded callback passes the MoPub view itself as the banner.
                mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView banner) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerLoaded(banner);
                        }
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerFailed(errorCode);
                        }
                    }

                    @Override
                    public void onBannerClicked(MoPubView banner) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerClicked();
                        }
                    }

                    @Override
                    public void onBannerExpanded(MoPubView banner) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerExpanded();
                        }
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView banner) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerCollapsed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Either object may be null if loading failed early, hence the separate checks.
     */
    @Override
    protected void onInvalidate() {
        if (mAdLoader != null) {
            mAdLoader.stop();
        }
        if (mMoPubView != null) {
            // Clearing the listener before destroy prevents further callbacks from the torn-down
            // view.
            mMoPubView.setBannerAdListener(null);
            mMoPubView.destroy();
        }

    }
}
