/*
 * Applies per-ad-code policies from the AdSdkAdManager singleton to a native ad builder, with the
 * same logic for MoPubNativeAd and MoPubNativeAdLoader builders. The channel filter excludes
 * demand classes disabled for the current install channel. The click filter overwrites the
 * builder's four clickable flags.
 */
package com.adsdk.ads.utils;

import android.content.Context;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.ads.config.ChannelAdPolicyData;
import com.adsdk.ads.config.ChannelConfig;
import com.adsdk.ads.config.NativeClickConfig;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.MoPubNativeAdLoader;

import java.util.List;

public class NativeAdUtils {

    /**
     * Passes each policy entry's string form to ChannelUtils.isEnableByChannel; an entry it
     * reports disabled has its key added as an excluded class, and with no policy for the ad code
     * the builder is left unchanged.
     */
    public static void filterChannelDemand(Context context, MoPubNativeAd.Builder builder, String adCode) {
        ChannelAdPolicyData policyData = AdSdkAdManager.getInstance().getNativeChannelPolicy().get(adCode);
        if (policyData != null && policyData.entities != null) {
            List<ChannelConfig> entityList = policyData.entities;
            for (ChannelConfig config : entityList) {
                if (!ChannelUtils.isEnableByChannel(context, config.toString())) {
                    builder.addExcludeClass(config.key);
                }
            }
        }
    }

    /**
     * Identical to the MoPubNativeAd.Builder overload, applied to a loader builder.
     */
    public static void filterChannelDemand(Context context, MoPubNativeAdLoader.Builder builder, String adCode) {
        ChannelAdPolicyData policyData = AdSdkAdManager.getInstance().getNativeChannelPolicy().get(adCode);
        if (policyData != null && policyData.entities != null) {
            List<ChannelConfig> entityList = policyData.entities;
            for (ChannelConfig config : entityList) {
                if (!ChannelUtils.isEnableByChannel(context, config.toString())) {
                    builder.addExcludeClass(config.key);
                }
            }
        }
    }

    /**
     * With a click policy for the ad code, all four flags are replaced, discarding values set
     * earlier on the builder; without one, the earlier values stay.
     */
    public static void filterClickable(MoPubNativeAd.Builder builder, String adCode) {
        NativeClickConfig clickConfig = AdSdkAdManager.getInstance().getNativePolicy().get(adCode);
        if (clickConfig != null) {
            builder.titleClickable(clickConfig.title_enable);
            builder.descClickable(clickConfig.description_enable);
            builder.mainImageClickable(clickConfig.main_image_enable);
            builder.iconClickable(clickConfig.icon_image_enable);
        }
    }

    /**
     * Identical to the MoPubNativeAd.Builder overload, applied to a loader builder.
     */
    public static void filterClickable(MoPubNativeAdLoader.Builder builder, String adCode) {
        NativeClickConfig clickConfig = AdSdkAdManager.getInstance().getNativePolicy().get(adCode);
        if (clickConfig != null) {
            builder.titleClickable(clickConfig.title_enable);
            builder.descClickable(clickConfig.description_enable);
            builder.mainImageClickable(clickConfig.main_image_enable);
            builder.iconClickable(clickConfig.icon_image_enable);
        }
    }
}
