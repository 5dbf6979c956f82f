// Stand-in for MoPub's Facebook Audience Network adapter (com.mopub.mediation:facebookaudiencenetwork,
// retired), not rebuilt here: the native custom event. It loads a network native ad (the network
// answers "no fill" here); with the fork's "native_banner" local extra set it loads the network's
// native banner format through FacebookNativeBanner instead.
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.mopub.common.MopubExUtils;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.FacebookAdapterConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookNative extends CustomEventNative {
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String ADAPTER_NAME = FacebookNative.class.getSimpleName();

    private final FacebookAdapterConfiguration mFacebookAdapterConfiguration = new FacebookAdapterConfiguration();

    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
                                Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (MopubExUtils.getNativeBannerConfig(localExtras)) {
            new FacebookNativeBanner().loadNativeAd(context, customEventNativeListener, localExtras, serverExtras);
            return;
        }
        AudienceNetworkAds.initialize(context);
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        if (TextUtils.isEmpty(placementId)) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        mFacebookAdapterConfiguration.setCachedInitializationParameters(context, serverExtras);
        FacebookVideoEnabledNativeAd ad = new FacebookVideoEnabledNativeAd(
                new com.facebook.ads.NativeAd(context, placementId), customEventNativeListener);
        ad.loadAd(serverExtras.get("adm"));
    }

    /**
     * A network native ad, told loaded or failed through the custom event listener.
     */
    static class FacebookVideoEnabledNativeAd extends BaseNativeAd implements NativeAdListener {
        private final com.facebook.ads.NativeAd mNativeAd;
        private final CustomEventNativeListener mCustomEventNativeListener;
        private final Map<String, Object> mExtras = new HashMap<>();

        FacebookVideoEnabledNativeAd(com.facebook.ads.NativeAd nativeAd, CustomEventNativeListener listener) {
            mNativeAd = nativeAd;
            mCustomEventNativeListener = listener;
        }

        void loadAd(String bid) {
            mNativeAd.setAdListener(this);
            if (!TextUtils.isEmpty(bid)) {
                mNativeAd.loadAdFromBid(bid, NativeAdBase.MediaCacheFlag.ALL);
            } else {
                mNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            }
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, ADAPTER_NAME);
        }

        com.facebook.ads.NativeAd getFacebookNativeAd() {
            return mNativeAd;
        }

        public final String getTitle() {
            return mNativeAd.getAdHeadline();
        }

        public final String getText() {
            return mNativeAd.getAdBodyText();
        }

        public final String getCallToAction() {
            return mNativeAd.getAdCallToAction();
        }

        public final String getAdvertiserName() {
            return mNativeAd.getAdvertiserName();
        }

        public final void addExtra(String key, Object value) {
            if (key != null) {
                mExtras.put(key, value);
            }
        }

        public final Object getExtra(String key) {
            return mExtras.get(key);
        }

        public final Map<String, Object> getExtras() {
            return new HashMap<>(mExtras);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (!mNativeAd.equals(ad) || !mNativeAd.isAdLoaded()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                return;
            }
            mCustomEventNativeListener.onNativeAdLoaded(this);
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            NativeErrorCode errorCode;
            if (adError == null) {
                errorCode = NativeErrorCode.UNSPECIFIED;
            } else if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
                errorCode = NativeErrorCode.NETWORK_NO_FILL;
            } else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                errorCode = NativeErrorCode.NETWORK_INVALID_STATE;
            } else {
                errorCode = NativeErrorCode.UNSPECIFIED;
            }
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, errorCode.getIntCode(), errorCode);
            mCustomEventNativeListener.onNativeAdFailed(errorCode);
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyAdImpressed();
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void prepare(View view) {
            Object mediaView = getExtra("mediaViewForAd");
            Object iconView = getExtra("iconViewForAd");
            Object clickableViews = getExtra("clickable_views");
            mNativeAd.unregisterView();
            MediaView media = mediaView instanceof MediaView ? (MediaView) mediaView : null;
            MediaView icon = iconView instanceof MediaView ? (MediaView) iconView : null;
            if (clickableViews instanceof List && !((List) clickableViews).isEmpty()) {
                mNativeAd.registerViewForInteraction(view, media, icon, (List<View>) clickableViews);
            } else {
                mNativeAd.registerViewForInteraction(view, media, icon);
            }
        }

        @Override
        public void clear(View view) {
            mNativeAd.unregisterView();
        }

        @Override
        public void destroy() {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
        }
    }
}
