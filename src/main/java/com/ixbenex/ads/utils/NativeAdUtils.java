/*
 * Applies the native policies held by MavlAdManager, looked up by native ad name, to a
 * MoPubNativeAd.Builder. filterClickable copies per-element clickability flags.
 * filterChannelDemand excludes the demand class of each publisher entry that ChannelUtils reports
 * as disabled for the current channel. A name with no policy leaves the builder unchanged.
 */
package com.ixbenex.ads.utils;

import android.content.Context;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.entity.NativePolicyChannelEntity;
import com.ixbenex.ads.entity.NativePolicyEntity;
import com.ixbenex.ads.entity.NativePolicyPublisherEntity;
import com.mopub.nativeads.MoPubNativeAd;

public class NativeAdUtils {
    public static void filterClickable(MoPubNativeAd.Builder nativeBuilder, String nativeName) {
        NativePolicyEntity nativePolicyEntity = (NativePolicyEntity) MavlAdManager.getInstance().getNativePolicy().get(nativeName);
        if (nativePolicyEntity != null) {
            nativeBuilder.titleClickable(nativePolicyEntity.title_enable);
            nativeBuilder.descClickable(nativePolicyEntity.description_enable);
            nativeBuilder.mainImageClickable(nativePolicyEntity.main_image_enable);
            nativeBuilder.iconClickable(nativePolicyEntity.icon_image_enable);
        }
    }

    /**
     * Entries enabled for the channel are left alone, so only disabled demand classes are added to
     * the exclusion list.
     */
    public static void filterChannelDemand(Context context, MoPubNativeAd.Builder nativeBuilder, String nativeName) {
        NativePolicyChannelEntity policyChannelEntity = (NativePolicyChannelEntity) MavlAdManager.getInstance().getNativeChannelPolicy().get(nativeName);
        if (policyChannelEntity != null && policyChannelEntity.entities != null) {
            for (NativePolicyPublisherEntity entity : policyChannelEntity.entities) {
                if (!ChannelUtils.isEnableInChannel(context, entity)) {
                    nativeBuilder.addExcludeClass(entity.demand);
                }
            }
        }
    }
}
