/*
 * Loads native ads through the Google Mobile Ads AdLoader for the MoPub native pipeline and wraps
 * each result so MoPub renderers can show it. loadNativeAd initializes the Google SDK only on the
 * first call in the process and checks the placement id. It can also parse a comma-separated size
 * list so the same request accepts publisher banner views, then registers the listeners and fires
 * one request. A loaded UnifiedNativeAd becomes a GoogleUnityNativeAd and a loaded PublisherAdView
 * becomes a GooglePubViewAd; either is stored in mGoogleBaseNativeAd, given its mode and
 * image-loading extras, and reported to MoPub by doInit. The shared AdListener forwards
 * impressions and opens to whichever wrapper was stored last.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.adsdk.common.AdSdkLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.MediationSettings;
import com.mopub.common.MopubExUtils;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleNative extends CustomEventNative {
    private static final String ADAPTER_NAME = "GoogleNative";
    // 自定义参数
    private static final String KEY_EXTRA_APPLICATION_ID = "appid";
    /**
     * Both consent keys are read from localExtras as Boolean; when a key is absent the request
     * builder is left untouched for that setting.
     */
    private static final String TAG_FOR_CHILD_DIRECTED_KEY = "tagForChildDirectedTreatment";
    private static final String TAG_FOR_UNDER_AGE_OF_CONSENT_KEY = "tagForUnderAgeOfConsent";
    /**
     * localExtras key whose value must be an Integer if present; it is passed to
     * setAdChoicesPlacement, and when absent the option is not set.
     */
    public static final String LOCAL_ADCHOICES_PLACEMENT = "adChoicesPlacement";
    /**
     * serverExtras key for the ad unit id; a missing or empty value makes loadNativeAd fail with a
     * configuration error before any request.
     */
    public static final String PLACEMENT_ID_KEY = "placement_id";

    private static final String WIDE_SKYSCRAPER = "160_600_as";
    private static final String FULL_BANNER = "468_60_as";
    private static final String BANNER = "320_50_mb";
    private static final String LARGE_BANNER = "320_100_as";
    private static final String LEADERBOARD = "728_90_as";
    private static final String MEDIUM_RECTANGLE = "300_250_as";
    private static final String SMART_BANNER = "smart_banner";
    private static final String FLUID = "fluid";
    /**
     * serverExtras key holding a comma-separated list such as "320_50_mb,300_250_as"; if at least
     * one token maps to a size, publisher banner views are requested alongside native ads.
     */
    public static final String PUB_VIEW_SIZE = "pub_view_size";

    /**
     * Static, so it is shared by every GoogleNative instance; getAndSet lets only one caller see
     * false, even when two loads race.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    /**
     * Last wrapper created by a load callback, read by the AdListener for impressions and opens;
     * it stays null until a load succeeds on this instance.
     */
    private GoogleBaseNativeAd mGoogleBaseNativeAd;
    /**
     * Receives the context and server extras as cached initialization parameters at the end of
     * every loadNativeAd call.
     */
    private GooglePlayServicesAdapterConfiguration mGooglePlayServicesAdapterConfiguration;

    GoogleNative() {
        mGooglePlayServicesAdapterConfiguration = new GooglePlayServicesAdapterConfiguration();
    }

    /**
     * Shared base for both wrappers: holds a weak context, the MoPub listener and a string-keyed
     * extras map, and leaves it to doInit in each subclass to report the load.
     */
    private static abstract class GoogleBaseNativeAd extends BaseNativeAd implements
            ClickInterface, ImpressionInterface {

        /**
         * Held weakly so the wrapper does not keep the context alive; get() returns null once the
         * context is collected or destroy has cleared the reference.
         */
        protected final WeakReference<Context> mContext;
        protected final CustomEventNativeListener mCustomEventNativeListener;
        private final Map<String, Object> mExtras;

        GoogleBaseNativeAd(final Context context,
                           final CustomEventNativeListener customEventNativeListener) {
            mContext = new WeakReference<>(context);
            mCustomEventNativeListener = customEventNativeListener;

            mExtras = new HashMap<>();
        }

        /**
         * A null key fails the non-throwing check, which returns false, so the entry is dropped;
         * null values are stored.
         */
        public final void addExtra(final String key, final Object value) {
            if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }

            mExtras.put(key, value);
        }

        /**
         * Returns null both for a null key and for a key that was never added.
         */
        public final Object getExtra(final String key) {
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }

            return mExtras.get(key);
        }

        /**
         * Returns a copy, so code reading the extras, such as MopubExUtils.getSyncLoadImageConfig
         * in doInit, cannot change the wrapper's map.
         */
        public final Map<String, Object> getExtras() {
            return new HashMap<>(mExtras);
        }

        protected abstract void doInit();

        // 最小可视范围
        @Override
        public Integer getImpressionMinVisiblePx() {
            // One visible pixel is enough to satisfy the pixel-based visibility check.
            return 1;
        }

    }

    /**
     * Wraps a UnifiedNativeAd and copies its assets into plain fields once, at construction,
     * through parseData.
     */
    static class GoogleUnityNativeAd extends GoogleBaseNativeAd {

        static final double MIN_STAR_RATING = 0.0;
        static final double MAX_STAR_RATING = 5.0;
        private static final String SOCIAL_CONTEXT_FOR_AD = "social_context";
        private static final String APP_PRICE = "price";
        /**
         * At least half of the view must be visible, for at least mImpressionMinTimeViewed
         * milliseconds.
         */
        private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 50;

        private String mClickDestinationUrl;

        private String mCallToAction;

        private String mIconImageUrl;

        private String mMainImageUrl;

        private Double mStarRating;

        private String mText;

        private String mTitle;

        private String mPrivacyInformationIconImageUrl;

        private String mPrivacyInformationIconClickThroughUrl;

        private boolean mImpressionRecorded;
        /**
         * Defaults to 1000 ms; setImpressionMinTimeViewed accepts 0 and up and ignores negative
         * values.
         */
        private int mImpressionMinTimeViewed = 1000;

        private final UnifiedNativeAd mNativeAd;
        private boolean hasVideo;

        private GoogleUnityNativeAd(final Context context,
                                    final UnifiedNativeAd nativeAd,
                                    final CustomEventNativeListener customEventNativeListener) {
            super(context, customEventNativeListener);
            mNativeAd = nativeAd;
            // Read here before parseData, which assigns the same flag again from the same video
            // controller.
            hasVideo = nativeAd.getVideoController().hasVideoContent();
            parseData();
        }

        /**
         * Text assets are copied only when non-null, so absent ones stay null and do not overwrite
         * anything. The star rating goes through the 0 to 5 range check, and every key of the
         * Google extras bundle is copied into the wrapper's extras. Store and price are copied
         * under the keys social_context and price.
         */
        private void parseData() {
            if (mNativeAd.getCallToAction() != null) {
                setCallToAction(mNativeAd.getCallToAction());
            }
            if (mNativeAd.getBody() != null) {
                setText(mNativeAd.getBody());
            }
            if (mNativeAd.getHeadline() != null) {
                setTitle(mNativeAd.getHeadline());
            }
            if (mNativeAd.getStarRating() != null) {
                setStarRating(mNativeAd.getStarRating());
            }
            // Bundle keys are copied as they are; "mode" and "sync_load_image", added in
            // loadNativeAd after construction, overwrite bundle entries with the same names.
            if (mNativeAd.getExtras() != null) {
                Bundle assetBundle = mNativeAd.getExtras();
                Set<String> keys = assetBundle.keySet();
                for (String key : keys) {
                    addExtra(key, assetBundle.get(key));
                }
            }

            if (mNativeAd.getStore() != null) {
                addExtra(SOCIAL_CONTEXT_FOR_AD, mNativeAd.getStore());
            }

            if (mNativeAd.getPrice() != null) {
                addExtra(APP_PRICE, mNativeAd.getPrice());
            }

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = mNativeAd.getImages();

            // 大图
            com.google.android.gms.ads.formats.NativeAd.Image imageAd = null;
            // Only the first image is used as the main image; with an empty list the main image
            // URL stays null.
            if (images.size() > 0) {
                imageAd = images.get(0);
            }
            setMainImageUrl(imageAd != null ? imageAd.getUri().toString() : null);

            // icon
            com.google.android.gms.ads.formats.NativeAd.Image iconAd = mNativeAd.getIcon();
            setIconImageUrl(iconAd != null ? iconAd.getUri().toString() : null);

            hasVideo = mNativeAd.getVideoController().hasVideoContent();
        }

        /**
         * Collects the non-null image URLs, then reports the load either after precaching them or
         * at once. The choice depends on the sync_load_image value that loadNativeAd adds before
         * calling this. With precaching, a cache failure reports onNativeAdFailed instead, and the
         * load is never reported.
         */
        @Override
        public void doInit() {
            final List<String> imageUrls = new ArrayList<String>();
            if (getMainImageUrl() != null) {
                imageUrls.add(getMainImageUrl());
            }
            if (getIconImageUrl() != null) {
                imageUrls.add(getIconImageUrl());
            }
            if (getPrivacyInformationIconImageUrl() != null) {
                imageUrls.add(getPrivacyInformationIconImageUrl());
            }

            if (MopubExUtils.getSyncLoadImageConfig(getExtras())) {
                NativeImageHelper.preCacheImages(mContext.get(), imageUrls, new NativeImageHelper.ImageListener() {
                    @Override
                    public void onImagesCached() {
                        mCustomEventNativeListener.onNativeAdLoaded(GoogleUnityNativeAd.this);
                        // The mode extra is cast to Boolean; it comes from
                        // MopubExUtils.getSwapConfig in loadNativeAd and is applied only after the
                        // load has been reported.
                        setSwipe((Boolean) getExtra("mode"));
                    }

                    @Override
                    public void onImagesFailedToCache(NativeErrorCode errorCode) {
                        mCustomEventNativeListener.onNativeAdFailed(errorCode);
                    }
                });
            } else {
                mCustomEventNativeListener.onNativeAdLoaded(GoogleUnityNativeAd.this);
                setSwipe((Boolean) getExtra("mode"));
            }

        }

        @Override
        public void clear(final View view) {
            // Looks up the child with id 2017112418, the same id prepare uses, and destroys it
            // only when it is a UnifiedNativeAdView.
            final View adContainer = view.findViewById(2017112418);
            if (adContainer instanceof UnifiedNativeAdView) {
                ((UnifiedNativeAdView) adContainer).destroy();
            }
        }

        @Override
        public void destroy() {
            // Releases the Google ad and clears the weak context, so later mContext.get() calls
            // return null.
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            mContext.clear();
        }

        @Override
        public final int getImpressionMinPercentageViewed() {
            return IMPRESSION_MIN_PERCENTAGE_VIEWED;
        }

        public final String getClickDestinationUrl() {
            return mClickDestinationUrl;
        }

        public final String getCallToAction() {
            return mCallToAction;
        }

        public final String getIconImageUrl() {
            return mIconImageUrl;
        }

        public final String getMainImageUrl() {
            return mMainImageUrl;
        }

        public final Double getStarRating() {
            return mStarRating;
        }

        public final String getText() {
            return mText;
        }

        public final String getTitle() {
            return mTitle;
        }

        public String getPrivacyInformationIconImageUrl() {
            return mPrivacyInformationIconImageUrl;
        }

        public final String getPrivacyInformationIconClickThroughUrl() {
            return mPrivacyInformationIconClickThroughUrl;
        }

        @Override
        public final boolean isImpressionRecorded() {
            return mImpressionRecorded;
        }

        @Override
        public void prepare(final View view) {
            // Binds this ad to the UnifiedNativeAdView found under id 2017112418; if the rendered
            // layout has no such view of that type, nothing is bound.
            final View adContainer = view.findViewById(2017112418);
            if (adContainer instanceof UnifiedNativeAdView) {
                ((UnifiedNativeAdView) adContainer).setNativeAd(mNativeAd);
            }
        }

        @Override
        public void recordImpression(final View view) {
            // The impression is reported to the Google ad with an empty extras bundle.
            mNativeAd.recordImpression(new Bundle());
        }

        @Override
        public void handleClick(final View view) {
        }

        public final void setClickDestinationUrl(final String clickDestinationUrl) {
            mClickDestinationUrl = clickDestinationUrl;
        }

        public final void setCallToAction(final String callToAction) {
            mCallToAction = callToAction;
        }

        public final void setIconImageUrl(final String iconImageUrl) {
            mIconImageUrl = iconImageUrl;
        }

        public final void setMainImageUrl(final String mainImageUrl) {
            mMainImageUrl = mainImageUrl;
        }

        /**
         * A null argument clears the rating; a value outside 0 to 5, such as 5.5, is logged and
         * the previous rating is kept.
         */
        public final void setStarRating(final Double starRating) {
            if (starRating == null) {
                mStarRating = null;
            } else if (starRating >= MIN_STAR_RATING && starRating <= MAX_STAR_RATING) {
                mStarRating = starRating;
            } else {
                MoPubLog.d("Ignoring attempt to set invalid star rating (" + starRating + "). Must be between "
                        + MIN_STAR_RATING + " and " + MAX_STAR_RATING + ".");
            }
        }

        public final void setText(final String text) {
            mText = text;
        }

        public final void setTitle(final String title) {
            mTitle = title;
        }

        public final void setPrivacyInformationIconImageUrl(
                final String privacyInformationIconImageUrl) {
            mPrivacyInformationIconImageUrl = privacyInformationIconImageUrl;
        }

        public final void setPrivacyInformationIconClickThroughUrl(
                final String privacyInformationIconClickThroughUrl) {
            mPrivacyInformationIconClickThroughUrl = privacyInformationIconClickThroughUrl;
        }

        @Override
        public final int getImpressionMinTimeViewed() {
            return mImpressionMinTimeViewed;
        }

        public final void setImpressionMinTimeViewed(final int impressionMinTimeViewed) {
            if (impressionMinTimeViewed >= 0) {
                mImpressionMinTimeViewed = impressionMinTimeViewed;
            }
        }

        @Override
        public final void setImpressionRecorded() {
            mImpressionRecorded = true;
        }

        boolean isHasVideo() {
            return hasVideo;
        }
    }

    /**
     * Wraps a PublisherAdView banner returned by the same AdLoader; GooglePublisherViewRenderer
     * inserts the view itself, so prepare and handleClick do nothing.
     */
    static class GooglePubViewAd extends GoogleBaseNativeAd {

        /**
         * Only 10 percent of the view must be visible, for 500 ms, a lower threshold than the
         * native wrapper's 50 percent and 1000 ms.
         */
        private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 10;
        private boolean mImpressionRecorded;
        final PublisherAdView mPublisherAdView;
        private int mImpressionMinTimeViewed = 500;

        GooglePubViewAd(Context context, PublisherAdView publisherAdView,
                        CustomEventNativeListener customEventNativeListener) {
            super(context, customEventNativeListener);
            mPublisherAdView = publisherAdView;
        }

        @Override
        protected void doInit() {
            // Reports the load at once, because a publisher view renders its own creative and no
            // image URLs are precached.
            mCustomEventNativeListener.onNativeAdLoaded(GooglePubViewAd.this);
        }

        @Override
        public void clear(final View view) {
            // Uses the same fixed id as the native wrapper but destroys the child only when it is
            // a PublisherAdView.
            final View adContainer = view.findViewById(2017112418);
            if (adContainer instanceof PublisherAdView) {
                ((PublisherAdView) adContainer).destroy();
            }
        }

        @Override
        public void destroy() {
            mContext.clear();
            if (mPublisherAdView != null) {
                mPublisherAdView.destroy();
            }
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
        public void handleClick(View view) {

        }

        @Override
        public boolean isImpressionRecorded() {
            return mImpressionRecorded;
        }

        @Override
        public void prepare(View view) {

        }

        @Override
        public void recordImpression(View view) {
            // The impression is reported through the publisher view's manual impression call.
            mPublisherAdView.recordManualImpression();
        }

        @Override
        public void setImpressionRecorded() {
            mImpressionRecorded = true;
        }

        /**
         * Used by GooglePublisherViewRenderer to move this view into its wrapping frame.
         */
        PublisherAdView getPublisherAdView() {
            return mPublisherAdView;
        }
    }

    @Override
    protected void loadNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras) {

        // Initializes with the appid from serverExtras when it is present and non-empty, and
        // without it otherwise.
        if (!sIsInitialized.getAndSet(true)) {
            if (!serverExtras.containsKey(KEY_EXTRA_APPLICATION_ID) || TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_APPLICATION_ID))) {
                MobileAds.initialize(context);
            } else {
                MobileAds.initialize(context, serverExtras.get(KEY_EXTRA_APPLICATION_ID));
            }
        }

        // Ends the load before any request is built, so no listener or SDK call follows.
        if (!extrasAreValid(serverExtras)) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                    NativeErrorCode.NETWORK_NO_FILL.getIntCode(),
                    NativeErrorCode.NETWORK_NO_FILL);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        // 支持 PublisherAdView
        AdSize[] pubViewSizes = null;
        // An absent or empty value leaves pubViewSizes null, so only native ads are requested.
        String pubViewSize = serverExtras.get(PUB_VIEW_SIZE);
        if (!TextUtils.isEmpty(pubViewSize)) {
            // 有 PublisherAdView 自定义参数
            pubViewSizes = parseSizes(pubViewSize);
            // A list where no token is recognized, such as "foo,bar", parses to an empty array and
            // is treated like no list at all.
            if (pubViewSizes.length <= 0) {
                pubViewSizes = null;
            }
        }

        // Called even when the value is null or empty; printSizeLog handles that case and parses
        // the list again only for the log text.
        printSizeLog(pubViewSize);

        // The value must be an Integer if present; another type makes this cast throw
        // ClassCastException.
        final Integer adChoicesPlacement = (Integer) localExtras
                .get(LOCAL_ADCHOICES_PLACEMENT);

        // Video assets start muted.
        final NativeAdOptions.Builder googleNativeAdOptionsBuilder = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                .setImageOrientation(2);

        if (adChoicesPlacement != null) {
            googleNativeAdOptionsBuilder.setAdChoicesPlacement(adChoicesPlacement);
        }

        // The placement id from serverExtras is used as the ad unit id of the loader.
        final AdLoader.Builder builder = new AdLoader.Builder(context, placementId);

        // Extras must be added before doInit, because doInit reads sync_load_image and mode from
        // them.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
                mGoogleBaseNativeAd = new GoogleUnityNativeAd(context, unifiedNativeAd, customEventNativeListener);

                // 自定义模式
                mGoogleBaseNativeAd.addExtra("mode", MopubExUtils.getSwapConfig(serverExtras));
                // Read from localExtras, while mode comes from serverExtras.
                mGoogleBaseNativeAd.addExtra("sync_load_image", MopubExUtils.getSyncLoadImageConfig(localExtras));

                mGoogleBaseNativeAd.doInit();
            }
        });

        // 支持 PublisherAdView
        if (pubViewSizes != null) {
            // App events from the publisher view are only logged.
            builder.withPublisherAdViewOptions(new PublisherAdViewOptions.Builder().setAppEventListener(
                    new AppEventListener() {
                        @Override
                        public void onAppEvent(String s, String s1) {
                            MoPubLog.d("GoogleNative onAppEvent -> name: " + s
                                    + " data: " + s1);
                        }
                    }
            ).build());

            // Registers publisher view loading with the parsed sizes, so the single request can
            // return either format, each with its own callback.
            builder.forPublisherAdView(new OnPublisherAdViewLoadedListener() {
                @Override
                public void onPublisherAdViewLoaded(final PublisherAdView publisherAdView) {
                    MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
                    mGoogleBaseNativeAd = new GooglePubViewAd(context, publisherAdView, customEventNativeListener);

                    mGoogleBaseNativeAd.addExtra("mode", MopubExUtils.getSwapConfig(serverExtras));
                    mGoogleBaseNativeAd.addExtra("sync_load_image", MopubExUtils.getSyncLoadImageConfig(localExtras));

                    mGoogleBaseNativeAd.doInit();
                }
            }, pubViewSizes);
        }

        // One AdListener serves both formats. Error codes map as 0 to NETWORK_INVALID_STATE, 1 to
        // NETWORK_INVALID_REQUEST, 2 to CONNECTION_ERROR and 3 to NETWORK_NO_FILL; any other code
        // maps to UNSPECIFIED.
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                switch (errorCode) {
                    case 0:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                        break;
                    case 1:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                        break;
                    case 2:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                        break;
                    case 3:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        break;
                    default:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                        break;
                }
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME);
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);
                super.onAdImpression();
                // mGoogleBaseNativeAd is null until a load callback on this instance has stored a
                // wrapper.
                if (mGoogleBaseNativeAd != null) {
                    mGoogleBaseNativeAd.notifyAdImpressed();
                }
            }

            @Override
            public void onAdOpened() {
                // An open is reported to MoPub as the click, while onAdClicked only logs.
                if (mGoogleBaseNativeAd != null) {
                    mGoogleBaseNativeAd.notifyAdClicked();
                }
            }
        }).withNativeAdOptions(googleNativeAdOptionsBuilder.build());

        final AdLoader adLoader = builder.build();
        final AdRequest.Builder requestBuilder = new AdRequest.Builder();

        // Request options go on the builder before requestBuilder.build() builds the request at the
        // end.
        forwardNpaIfSet(requestBuilder);

        // Must be a Boolean if present, or the cast throws.
        Boolean isTagForChildDirected = (Boolean) localExtras.get(TAG_FOR_CHILD_DIRECTED_KEY);
        if (isTagForChildDirected != null) {
            requestBuilder.tagForChildDirectedTreatment(isTagForChildDirected);
        }

        Boolean tagForUnderAgeOfConsent = (Boolean) localExtras.get(TAG_FOR_UNDER_AGE_OF_CONSENT_KEY);
        if (tagForUnderAgeOfConsent != null) {
            // Maps true to 1 and false to 0 for the under-age-of-consent tag.
            if (tagForUnderAgeOfConsent) {
                requestBuilder.setTagForUnderAgeOfConsent(1);
            } else {
                requestBuilder.setTagForUnderAgeOfConsent(0);
            }
        }

        // 广告请求筛选设置
        final Object googleTestId = localExtras.get("google_test_id");
        // Only a non-empty String registers a test device; values of other types are ignored.
        if (googleTestId instanceof String && !TextUtils.isEmpty(String.valueOf(googleTestId))) {
            requestBuilder.addTestDevice(String.valueOf(googleTestId));
        }

        adLoader.loadAd(requestBuilder.build());
        MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, ADAPTER_NAME);

        // Runs after the request has been started, whatever its outcome.
        mGooglePlayServicesAdapterConfiguration.setCachedInitializationParameters(
                context, serverExtras
        );
    }

    // 自定义相关
    private AdSize calculateAdSize(String bannerType) {
        // Exact match against the constants, for example "300_250_as" to MEDIUM_RECTANGLE; unknown
        // tokens and null return null.
        if (BANNER.equals(bannerType)) {
            return AdSize.BANNER;
        } else if (FULL_BANNER.equals(bannerType)) {
            return AdSize.FULL_BANNER;
        } else if (LARGE_BANNER.equals(bannerType)) {
            return AdSize.LARGE_BANNER;
        } else if (LEADERBOARD.equals(bannerType)) {
            return AdSize.LEADERBOARD;
        } else if (MEDIUM_RECTANGLE.equals(bannerType)) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (WIDE_SKYSCRAPER.equals(bannerType)) {
            return AdSize.WIDE_SKYSCRAPER;
        } else if (SMART_BANNER.equals(bannerType)) {
            return AdSize.SMART_BANNER;
        } else if (FLUID.equals(bannerType)) {
            return AdSize.FLUID;
        } else {
            return null;
        }
    }

    /**
     * A null or empty placement id is invalid; any other string is accepted as it is.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null) && placementId.length() > 0;
    }

    private void forwardNpaIfSet(AdRequest.Builder requestBuilder) {
        // The bundle is forwarded for the AdMob adapter only when it was set and holds at least
        // one entry.
        if (GooglePlayServicesMediationSettings.getNpaBundle() != null
                && !GooglePlayServicesMediationSettings.getNpaBundle().isEmpty()) {
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, GooglePlayServicesMediationSettings.getNpaBundle());
        }
    }

    /**
     * Splits on commas without trimming and skips empty tokens, unknown tokens and repeated sizes,
     * keeping the first-seen order. For example, "320_50_mb,,320_50_mb,fluid" yields BANNER then
     * FLUID, while " fluid" with a leading space is unknown.
     */
    private AdSize[] parseSizes(String asizes) {
        String[] sizes = asizes.split(",");

        List<AdSize> lst = new ArrayList<>();
        for (String size: sizes) {
            if (TextUtils.isEmpty(size)) {
                continue;
            }

            AdSize adSize = calculateAdSize(size);
            if (null != adSize && !lst.contains(adSize)) {
                lst.add(adSize);
            }
        }

        AdSize[] adSizes = new AdSize[lst.size()];
        lst.toArray(adSizes);

        return adSizes;
    }

    private void printSizeLog(String sSizes) {
        // Logs only in debug mode; the target sizes are appended only when the list parses to at
        // least one size.
        if (AdSdkLog.isDebug()) {
            String log;
            if (TextUtils.isEmpty(sSizes)) {
                log = " GoogleNative get size is empty.";
            } else {
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append(" GoogleNative get size ");
                logBuilder.append(sSizes);

                AdSize[] adSizes = parseSizes(sSizes);
                if (adSizes.length > 0) {
                    logBuilder.append(" target ad Size is ");
                    for (AdSize targetSize: adSizes) {
                        logBuilder.append(" : ");
                        logBuilder.append(targetSize);
                    }
                    logBuilder.append(".");
                }

                log = logBuilder.toString();
            }

            AdSdkLog.v(log);
        }
    }

    /**
     * Both the constructor taking a bundle and the setter write one static field, so the last
     * value set applies to every GoogleNative load in the process.
     */
    final public static class GooglePlayServicesMediationSettings implements MediationSettings {

        private static Bundle npaBundle;

        public GooglePlayServicesMediationSettings() {
        }

        public GooglePlayServicesMediationSettings(final Bundle npaBundle) {
            GooglePlayServicesMediationSettings.npaBundle = npaBundle;
        }

        /**
         * Private; read only by forwardNpaIfSet.
         */
        private static Bundle getNpaBundle() {
            return npaBundle;
        }

        public void setNpaBundle(final Bundle npaBundle) {
            GooglePlayServicesMediationSettings.npaBundle = npaBundle;
        }

    }

}
