/*
 * Loads a Google Mobile Ads PublisherAdView through the MoPub native custom event path and wraps
 * it as a native ad. loadNativeAd initializes the Google Mobile Ads SDK once per process, checks
 * the placement id and size list in the server extras, then builds and loads the view. An
 * AdListener turns the Google outcome into calls on the MoPub listener. On success the nested
 * GoogleMrecNativeAd is created; its constructor itself reports the load, and it then handles
 * impression, click, extras and teardown calls for the held view.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;

public class GoogleMrecNative extends CustomEventNative {
    public static final String PLACEMENT_ID_KEY = "placement_id";
    public static final String PUB_VIEW_SIZE = "pub_view_size";
    /**
     * Size tokens sent by the server; calculateAdSize matches them exactly and case-sensitively to
     * the AdSize constants of the same meaning.
     */
    private static final String BANNER = "320_50_mb";
    private static final String FULL_BANNER = "468_60_as";
    private static final String LARGE_BANNER = "320_100_as";
    private static final String LEADERBOARD = "728_90_as";
    private static final String MEDIUM_RECTANGLE = "300_250_as";
    private static final String WIDE_SKYSCRAPER = "160_600_as";
    private static final String SMART_BANNER = "smart_banner";
    private static final String FLUID = "fluid";

    private static final String KEY_EXTRA_APPLICATION_ID = "appid";

    private static final String ADAPTER_NAME = "GoogleMrecNative";

    private CustomEventNativeListener mCustomEventNativeListener;

    private GoogleMrecNative.GoogleMrecNativeAd mGoogleMrecNativeAd;

    private GooglePlayServicesAdapterConfiguration mGooglePlayServicesAdapterConfiguration =
            new GooglePlayServicesAdapterConfiguration();

    /**
     * Static, so the SDK initialization in loadNativeAd is shared by every instance in the
     * process; getAndSet lets only the first caller initialize, even under concurrent loads, and
     * that caller's app id is the one used.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    GoogleMrecNative() {
    }

    /**
     * Returns the AdSize for an exact token match, or null for anything else, including a null
     * token, since each check calls equals on the constant rather than on the argument.
     */
    private AdSize calculateAdSize(String size) {
        if (BANNER.equals(size)) {
            return AdSize.BANNER;
        } else if (FULL_BANNER.equals(size)) {
            return AdSize.FULL_BANNER;
        } else if (LARGE_BANNER.equals(size)) {
            return AdSize.LARGE_BANNER;
        } else if (LEADERBOARD.equals(size)) {
            return AdSize.LEADERBOARD;
        } else if (MEDIUM_RECTANGLE.equals(size)) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (WIDE_SKYSCRAPER.equals(size)) {
            return AdSize.WIDE_SKYSCRAPER;
        } else if (SMART_BANNER.equals(size)) {
            return AdSize.SMART_BANNER;
        } else if (FLUID.equals(size)) {
            return AdSize.FLUID;
        }

        return null;
    }

    /**
     * Only placement_id is checked here; a missing or unusable size list passes this test and is
     * caught later in loadNativeAd.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Parse the multiple sizes requested and generate the corresponding AdSize.
     * Unknown and duplicate sizes are skipped.
     *
     * @param sizes comma-separated sizes of the ad
     * @return array of AdSize
     */
    private AdSize[] parseSizes(String sizes) {
        // For example, "300_250_as,,320_50_mb,300_250_as,foo" yields [MEDIUM_RECTANGLE, BANNER]. The empty
        // entry, the unknown "foo" and the repeated size are dropped, and first-seen order is
        // kept. An empty input gives an empty array.
        final String[] formats = sizes.split(",");
        ArrayList<AdSize> adSizeList = new ArrayList<AdSize>();
        for (String format : formats) {
            if (!TextUtils.isEmpty(format)) {
                AdSize adSize = calculateAdSize(format);
                // contains() relies on AdSize equality, so a size listed twice is only added once.
                if (adSize != null && !adSizeList.contains(adSize)) {
                    adSizeList.add(adSize);
                }
            }
        }
        AdSize[] adSizeArr = new AdSize[adSizeList.size()];
        adSizeList.toArray(adSizeArr);
        return adSizeArr;
    }

    @Override
    protected void loadNativeAd(
            final Context context,
            final CustomEventNativeListener customEventNativeListener,
            final Map<String, Object> localExtras,
            final Map<String, String> serverExtras) {

        // The flag is set before the extras are validated, so a later load never initializes again
        // even if this load then fails.
        if (!sIsInitialized.getAndSet(true)) {
            // A non-empty appid extra selects the overload that takes an application id; otherwise
            // the SDK is initialized from the context alone.
            if (serverExtras.containsKey(KEY_EXTRA_APPLICATION_ID)
                    && !TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_APPLICATION_ID))) {
                MobileAds.initialize(context, serverExtras.get(KEY_EXTRA_APPLICATION_ID));
            } else {
                MobileAds.initialize(context);
            }
        }

        if (extrasAreValid(serverExtras)) {
            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            final String sizeString = serverExtras.get(PUB_VIEW_SIZE);
            AdSize[] sizes = null;
            // A missing size string, or one with no recognized token such as "foo,bar", leaves
            // sizes null and fails the load just below.
            if (!TextUtils.isEmpty(sizeString) && parseSizes(sizeString).length > 0) {
                sizes = parseSizes(sizeString);
            }
            // The load fails with a configuration error before any view is created or the listener
            // field is set.
            if (sizes == null) {
                MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, NativeErrorCode.NETWORK_NO_FILL.getIntCode(),
                        NativeErrorCode.NETWORK_NO_FILL);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            // Stored only after validation succeeds; the AdListener callbacks read this field
            // rather than the method parameter.
            mCustomEventNativeListener = customEventNativeListener;
            final PublisherAdView publisherAdView = new PublisherAdView(context);
            publisherAdView.setAdUnitId(placementId);
            publisherAdView.setAdSizes(sizes);
            final PublisherAdRequest.Builder publisherAdRequestBuilder =
                    new PublisherAdRequest.Builder();
            // Only a non-empty String under google_test_id marks the request as coming from a test
            // device; a value of any other type is ignored.
            Object testDeviceId = localExtras.get("google_test_id");
            if (testDeviceId instanceof String && !TextUtils.isEmpty(String.valueOf(testDeviceId))) {
                publisherAdRequestBuilder.addTestDevice(String.valueOf(testDeviceId));
            }
            publisherAdView.loadAd(publisherAdRequestBuilder.build());
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Map the Google ad request error codes to MoPub native error codes.
                    switch (errorCode) {
                        // For example, code 3 becomes NETWORK_NO_FILL, and any code outside 0 to 3
                        // becomes UNSPECIFIED.
                        case 0:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                            return;
                        case 1:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                            return;
                        case 2:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                            return;
                        case 3:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            return;
                        default:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                    }
                }

                @Override
                public void onAdImpression() {
                    // Only logs; the MoPub impression itself is reported through recordImpression
                    // on the wrapper.
                    MoPubLog.log(SHOW_SUCCESS, ADAPTER_NAME);
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The wrapper's constructor calls onNativeAdLoaded, so creating it is what
                    // reports success; the field keeps it so onAdOpened can forward clicks.
                    mGoogleMrecNativeAd = new GoogleMrecNative.GoogleMrecNativeAd(context, publisherAdView, mCustomEventNativeListener);
                }

                @Override
                public void onAdOpened() {
                    // An open that arrives before the wrapper exists is dropped; otherwise it is
                    // reported to MoPub as a click.
                    if (mGoogleMrecNativeAd != null) {
                        mGoogleMrecNativeAd.notifyAdClicked();
                    }
                }
            });
        } else {
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, NativeErrorCode.NETWORK_NO_FILL.getIntCode(),
                    NativeErrorCode.NETWORK_NO_FILL);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Wraps the loaded PublisherAdView for MoPub: it holds the context only weakly so the ad does
     * not keep it alive, keeps a map of extras, and answers the visibility thresholds asked
     * through ImpressionInterface.
     */
    static class GoogleMrecNativeAd extends BaseNativeAd implements ClickInterface,
            ImpressionInterface {

        // Minimum percentage of the ad that must be on screen for an impression.
        private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 10;
        protected final WeakReference<Context> mContext;

        protected final CustomEventNativeListener mCustomEventNativeListener;

        private int mImpressionMinTimeViewed;

        protected final PublisherAdView publisherAdView;
        /**
         * Set by setImpressionRecorded and read by isImpressionRecorded; recordImpression does not
         * set it.
         */
        private boolean mImpressionRecorded;
        private final Map<String, Object> mExtras;

        GoogleMrecNativeAd(
                final Context context,
                final PublisherAdView publisherAdView,
                final CustomEventNativeListener customEventNativeListener) {

            mContext = new WeakReference<>(context);
            mCustomEventNativeListener = customEventNativeListener;
            this.publisherAdView = publisherAdView;

            mExtras = new HashMap<>();

            customEventNativeListener.onNativeAdLoaded(this);
        }

        /**
         * A null key is refused without throwing and nothing is stored; a null value is accepted.
         */
        public final void addExtra(final String key, final Object value) {
            if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }

            mExtras.put(key, value);
        }

        @Override
        public void clear(final View view) {
            // Looks up the child under the id the renderer gives the PublisherAdView and destroys
            // it only if that child really is one.
            View adView = view.findViewById(2017112418);
            if (adView instanceof PublisherAdView) {
                ((PublisherAdView) adView).destroy();
            }
        }

        @Override
        public void destroy() {
            // Drops the context reference first, then destroys the held view; the null check lets
            // destroy run even if no view was passed in.
            mContext.clear();
            if (publisherAdView != null) {
                publisherAdView.destroy();
            }
        }

        public final Object getExtra(final String key) {
            // A null key returns null, the same result as a key that was never added.
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }

            return mExtras.get(key);
        }

        public final Map<String, Object> getExtras() {
            // Each call returns a new map, so changes by the caller never reach mExtras, though
            // the values themselves are shared.
            return new HashMap<String, Object>(mExtras);
        }

        /**
         * Clicks are forwarded from onAdOpened in the load listener, so nothing is done here.
         */
        @Override
        public void handleClick(final View view) {
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return IMPRESSION_MIN_PERCENTAGE_VIEWED;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return mImpressionMinTimeViewed;
        }

        @Override
        public Integer getImpressionMinVisiblePx() {
            return 1;
        }

        PublisherAdView getPublisherAdView() {
            return publisherAdView;
        }

        @Override
        public boolean isImpressionRecorded() {
            return mImpressionRecorded;
        }

        @Override
        public void prepare(final View view) {
        }

        @Override
        public void recordImpression(final View view) {
            // Tells the Google SDK about the impression first, then notifies MoPub through the
            // base class.
            publisherAdView.recordManualImpression();
            notifyAdImpressed();
        }

        @Override
        public void setImpressionRecorded() {
            mImpressionRecorded = true;
        }

    }

}
