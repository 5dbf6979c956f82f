package com.adsdk.android.ads.base;

import android.view.ViewGroup;

/**
 * Ads drawn inside a ViewGroup that the caller owns. showAd places the ad in that container and
 * hidAd hides it.
 */
public interface IViewAd {

    /**
     * Show Ad
     * @param adContainer The ad container that is used to display the advertisement content,
     *                    such as RelativeLayout, FrameLayout.
     */
    void showAd(ViewGroup adContainer);

    /**
     * Shows the ad in the given container for the given placement.
     *
     * @param viewContainer ad view container
     * @param placement     placement
     */
    void showAd(ViewGroup viewContainer, String placement);

    /**
     * Hid Ad
     */
    void hidAd();
}
