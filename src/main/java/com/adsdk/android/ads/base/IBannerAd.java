package com.adsdk.android.ads.base;

/**
 * A view ad whose content can refresh on its own; these two methods turn that on and off.
 */
public interface IBannerAd extends IViewAd {

    /**
     * Stops refreshing the ad content.
     */
    void stopAutoRefresh();

    /**
     * Starts refreshing the ad content.
     */
    void startAutoRefresh();

}
