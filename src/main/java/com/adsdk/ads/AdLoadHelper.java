/*
 * Static entry points over the AdManager singleton that resolve a listener per item through
 * EntityAdListener before fetching an ad.
 */
package com.adsdk.ads;

public class AdLoadHelper {

    public interface EntityAdListener {

        AdListener getAdListener(AdConfig.AdItemConfig item);
    }

    /**
     * Starts a load, then immediately asks the manager for an ad, so the returned object reflects
     * whatever that manager holds at that moment.
     */
    public static Object loadAd(AdConfig.AdItemConfig item, EntityAdListener listener) {
        AdManager.getInstance().loadAd(item);
        return AdManager.getInstance().getAd(item, listener.getAdListener(item));
    }

    public static Object getAd(AdConfig.AdItemConfig item, EntityAdListener listener) {
        return AdManager.getInstance().getAd(item, listener.getAdListener(item));
    }

    public static void loadCacheAd(AdConfig.AdItemConfig item) {
        // Banner items never pass this check.
        if (AdManager.getInstance().needLoadCacheAd(item)) {
            AdManager.getInstance().loadAd(item);
        }
    }

    public static void destroyAd(AdConfig.AdItemConfig item) {
        AdManager.getInstance().destroyAd(item);
    }
}
