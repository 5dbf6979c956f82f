package com.ixbenex.ads;

public class AdLoadHelper {

    /**
     * Loads only when needed: banners never, other types when no manager exists yet or its cache
     * is under the limit.
     */
    public static void loadCacheAd(AdConfig.AdItemConfig config) {
        if (AdManager.getInstance().needLoadCacheAd(config)) {
            AdManager.getInstance().loadAd(config);
        }
    }

    /**
     *
     * @request BANNER NATIVE INTERSTITIAL
     */
    public static Object getAd(AdConfig.AdItemConfig config, EntityAdListener adView) {
        return AdManager.getInstance().getAd(config, adView.getAdListener(config));
    }

    /**
     *
     * @request BANNER NATIVE INTERSTITIAL
     */
    public static Object loadAd(AdConfig.AdItemConfig config, EntityAdListener adView) {
        // The request finishes later through the listener; the return is whatever was already
        // cached.
        AdManager.getInstance().loadAd(config);
        return AdManager.getInstance().getAd(config, adView.getAdListener(config));
    }

    /**
     * 为指定的AD配置提供AdListener
     */
    public interface EntityAdListener {
        AdListener getAdListener(AdConfig.AdItemConfig config);
    }

    /**
     * @must call this to destroy the ad instance.
     * @param config containing the moPub ad id to use.
     */
    public static void destroyAd(AdConfig.AdItemConfig config) {
        AdManager.getInstance().destroyAd(config);
    }
}
