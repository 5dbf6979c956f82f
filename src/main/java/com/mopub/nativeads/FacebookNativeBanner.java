/*
 * Loads a Facebook Audience Network native banner ad for MoPub's native pipeline and wraps it so
 * MoPub can render and track it. loadNativeAd initializes the Audience Network SDK on its first
 * call, checks the placement id in the server extras, then builds a FacebookBannerNative around a
 * NativeBannerAd and starts the load. The wrapper registers itself as the SDK listener, so load
 * results, clicks and impressions arrive on it and are passed to the CustomEventNativeListener or
 * to BaseNativeAd notifications. Extras stored on the wrapper carry configuration and rendering
 * hints; prepare, clear and destroy tie the rendered view to the SDK ad and release it.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.MopubExUtils;
import com.mopub.mobileads.FacebookAdapterConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Facebook custom event for native banner ads.
 */
public class FacebookNativeBanner extends CustomEventNative {

    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String ADAPTER_NAME = FacebookNative.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; the getAndSet in loadNativeAd lets only the first
     * caller, even across threads, run the SDK initialization.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);
    private FacebookAdapterConfiguration mFacebookAdapterConfiguration;

    public FacebookNativeBanner() {
        mFacebookAdapterConfiguration = new FacebookAdapterConfiguration();
    }

    // Collects the leaf views below the given view; once the depth limit is reached,
    // the view is added as is.
    private void assembleChildViewsWithLimit(final View view,
            final List<View> views,
            final int depthLimit) {
        if (view == null) {
            MoPubLog.d("View given is null. Ignoring");
            return;
        }

        // With depthLimit 1 on a ViewGroup holding two children, each child is visited with limit
        // 0 and added as is, even if it is itself a ViewGroup.
        if (depthLimit <= 0) {
            MoPubLog.d("Depth limit reached; adding this view regardless of its type.");
            views.add(view);
            return;
        }

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            // A ViewGroup with no children falls through and is added like a leaf view.
            if (viewGroup.getChildCount() > 0) {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    assembleChildViewsWithLimit(viewGroup.getChildAt(i), views, depthLimit - 1);
                }
                return;
            }
        }
        views.add(view);
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        // A missing key and an empty value are both rejected.
        return (placementId != null && placementId.length() > 0);
    }

    /**
    * A {@link CustomEventNative} has been initialized with custom event data set on the MoPub
    * web portal.
    *
    * @param context       The context.
    * @param customEventNativeListener The callback that will notify MoPub on success or failure.
    * @param localExtras   Map containing local information used by the adapter.
    * @param serverExtras  A string map containing any server side parameters.
    */
    @Override
    protected void loadNativeAd(Context context,
            CustomEventNativeListener customEventNativeListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        // getAndSet flips the flag and returns its old value in one atomic step, so a second call
        // skips initialization.
        if (!sIsInitialized.getAndSet(true)) {
            AudienceNetworkAds.initialize(context);
        }

        // Fails before any SDK ad object is created, reporting a configuration error to MoPub.
        if (!extrasAreValid(serverExtras)) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                    NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR.getIntCode(),
                    NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        // Hands the server extras to the adapter configuration on every load, including those that
        // later fail in the SDK.
        mFacebookAdapterConfiguration.setCachedInitializationParameters(context, serverExtras);

        //Pass the adm string from Facebook bidders and pass it to FacebookBannerNative as bid field
        final String bid = serverExtras.get("adm");

        //Turns off automatic resume-play for video view
        AdSettings.setVideoAutoplayOnMobile(false);

        // When no "adm" value is present, bid is null and the wrapper falls back to a plain
        // placement load.
        FacebookBannerNative facebookNative = new FacebookBannerNative(context, new NativeBannerAd(context, placementId),
                customEventNativeListener, bid);
        // Both extras are stored before loadAd, so they are already on the wrapper when onAdLoaded
        // hands it to MoPub.
        facebookNative.addExtra("mode", MopubExUtils.getSwapConfig(serverExtras));
        facebookNative.addExtra("sync_load_image", MopubExUtils.getSyncLoadImageConfig(localExtras));
        facebookNative.loadAd();
    }


    /**
     * Adapts a NativeBannerAd to BaseNativeAd and acts as its NativeAdListener, so one object owns
     * the SDK ad from load through destroy.
     */
    static class FacebookBannerNative extends BaseNativeAd implements NativeAdListener {
        public static final String ACTION_ICON_VIEW_FOR_AD = "iconViewForAd";
        private static final String SOCIAL_CONTEXT_FOR_AD = "socialContextForAd";

        private final NativeBannerAd mNativeAd;
        private final CustomEventNativeListener mCustomEventNativeListener;
        /**
         * Free-form values for the renderer; prepare reads "clickable_views" and the icon view
         * from here, and onAdLoaded adds the social context.
         */
        private final Map<String, Object> mExtras;
        private final String mBid;
        private final Context mContext;

        FacebookBannerNative(Context context,
                NativeBannerAd fbNativeAd,
                CustomEventNativeListener customEventNativeListener,
                String moPubField) {
            // Keeps the application context, so the wrapper does not hold on to the caller's
            // context.
            mContext = context.getApplicationContext();
            mNativeAd = fbNativeAd;
            mCustomEventNativeListener = customEventNativeListener;
            mExtras = new HashMap<>();
            mBid = moPubField;
        }

        final public void addExtra(final String key, final Object value) {

            // The NoThrow check returns false instead of throwing, so a null key is logged and
            // ignored.
            if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }
            mExtras.put(key, value);
        }

        @Override
        public void clear(View view) {
            // Only detaches the view; the SDK ad stays alive for a later prepare.
            mNativeAd.unregisterView();
        }

        @Override
        public void destroy() {
            // The view is unregistered before the SDK ad is destroyed.
            mNativeAd.unregisterView();
            mNativeAd.destroy();
        }

        public AdChoicesView getAdChoicesView() {
            return mContext != null ? new AdChoicesView(mContext, mNativeAd, true) : null;
        }

        public final String getAdvertiserName() {
            return mNativeAd.getAdvertiserName();
        }

        public final String getCallToAction() {
            return mNativeAd.getAdCallToAction();
        }

        public final Object getExtra(final String key) {
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }
            return mExtras.get(key);
        }

        public final Map<String, Object> getExtras() {
            // Returns a copy, so changes by the caller do not reach the wrapper's own map.
            return new HashMap<String, Object>(mExtras);
        }

        NativeBannerAd getFacebookNativeAd() {
            return mNativeAd;
        }

        public final String getImageUrl() {
            final NativeAdBase.Image coverImage = mNativeAd.getAdCoverImage();
            // A missing cover image yields a null URL instead of an exception.
            return coverImage == null ? null : coverImage.getUrl();
        }

        public final String getPrivacyInformationIconClickThroughUrl() {
            return mNativeAd.getAdChoicesLinkUrl();
        }

        public final String getText() {
            return mNativeAd.getAdBodyText();
        }

        public final String getTitle() {
            return mNativeAd.getAdHeadline();
        }

        void loadAd() {
            // The listener is set before either load path starts, so every SDK callback reaches
            // this object.
            mNativeAd.setAdListener(this);
            // A non-empty bid payload loads that exact bid; otherwise the ad loads by placement
            // id. Both ask the SDK to cache all media.
            if (!TextUtils.isEmpty(mBid)) {
                mNativeAd.loadAdFromBid(mBid, NativeAdBase.MediaCacheFlag.ALL);
                MoPubLog.log(mBid, MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, ADAPTER_NAME);
            } else {
                mNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, ADAPTER_NAME);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyAdClicked();
            MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Rejects a callback for a different Ad, or one where the SDK says the ad is not
            // loaded; both are reported as a configuration error.
            if (!mNativeAd.equals(ad) || !mNativeAd.isAdLoaded()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                        NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR.getIntCode(),
                        NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            // The social context is stored as an extra before MoPub is told the ad is ready, so
            // renderers can read it at once.
            addExtra(SOCIAL_CONTEXT_FOR_AD, mNativeAd.getAdSocialContext());
            mCustomEventNativeListener.onNativeAdLoaded(FacebookBannerNative.this);
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A null error still fails the load, as UNSPECIFIED.
            if (adError == null) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                        NativeErrorCode.UNSPECIFIED.getIntCode(),
                        NativeErrorCode.UNSPECIFIED);
                return;
            }

            // Matches by error code rather than object identity: NO_FILL becomes NETWORK_NO_FILL,
            // INTERNAL_ERROR becomes NETWORK_INVALID_STATE, and every other code becomes
            // UNSPECIFIED.
            if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                        NativeErrorCode.NETWORK_NO_FILL.getIntCode(),
                        NativeErrorCode.NETWORK_NO_FILL);
            } else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                        NativeErrorCode.NETWORK_INVALID_STATE.getIntCode(),
                        NativeErrorCode.NETWORK_INVALID_STATE);
            } else {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME,
                        NativeErrorCode.UNSPECIFIED.getIntCode(),
                        NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The impression MoPub records follows the SDK's own impression logging, not the
            // moment the view is shown.
            notifyAdImpressed();
            MoPubLog.log(MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);
        }

        /**
         * Media download completion needs no action, because loading already finished in
         * onAdLoaded.
         */
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void prepare(View view) {
            //noinspection unchecked
            final ArrayList<View> clickableViews =
                    (ArrayList)getExtra("clickable_views");
            // Used as the icon only when it is a MediaView; any other value passes null to the
            // SDK.
            final Object iconView = getExtra(ACTION_ICON_VIEW_FOR_AD);
            final MediaView actionIcon = (iconView instanceof MediaView ?
                    (MediaView) iconView : null);
            // Clears any earlier registration first, so preparing a recycled view does not leave
            // the old view attached.
            mNativeAd.unregisterView();
            // A non-empty "clickable_views" list limits clicks to those views; otherwise the whole
            // view is registered.
            if (clickableViews != null && clickableViews.size() > 0) {
                mNativeAd.registerViewForInteraction((view), actionIcon, clickableViews);
            } else {
                mNativeAd.registerViewForInteraction(view, actionIcon);
            }
        }
    }
}
