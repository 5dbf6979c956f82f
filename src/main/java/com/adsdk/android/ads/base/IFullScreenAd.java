package com.adsdk.android.ads.base;

/**
 * Ads shown over the whole screen, so showAd takes no container, unlike IViewAd.
 */
public interface IFullScreenAd {

    /**
     * Sets whether the ad is loaded again after a failure.
     *
     * @param reload Whether to reload the ad after a failure.
     */
    void setReloadAfterFailed(boolean reload);

    /**
     * Shows the loaded ad.
     */
    void showAd();

    /**
     * Analogous {@link #showAd}, shows the ad for the given placement ID.
     */
    void showAd(String placementId);
}
