/*
 * Adapter over AdInternalListener for rewarded ads. It overrides the interface's default callbacks
 * only to delegate to them, so subclasses can reach those defaults through super, and it adds
 * three rewarded hooks that do nothing unless overridden. The anonymous subclass in
 * OxRewardedAdHelper overrides every one of these methods.
 */
package com.adsdk.android.ads.rewarded;

import com.adsdk.android.ads.base.AdInternalListener;

public abstract class RewardedAdInternalListener implements AdInternalListener {
    @Override
    public void onAdLoaded(String adUnitId,
        String loadPlacement, long loadTakenTime,
        String networkClassName, String name, String waterfallClassName,
        int waterfallSize, long adLatency, String creativeId, double revenue) {
        // Arguments pass by position; the names differ from those in the overriding class, where
        // the fourth is called showPlacement.
        AdInternalListener.super.onAdLoaded(adUnitId, loadPlacement, loadTakenTime,
            networkClassName, name, waterfallClassName, waterfallSize, adLatency, creativeId, revenue);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, String error,
        String placement, long loadTakenTime) {
        AdInternalListener.super.onAdLoadFailed(adUnitId, error, placement, loadTakenTime);
    }

    @Override
    public void onAdDisplayed(String adUnitId, String placement,
        String networkClassName, String name, String waterfallClassName,
        int waterfallSize, long adLatency, String creativeId, double revenue) {
        AdInternalListener.super.onAdDisplayed(adUnitId, placement, networkClassName, name,
            waterfallClassName, waterfallSize, adLatency, creativeId, revenue);
    }

    @Override
    public void onAdDisplayFailed(String adUnitId, String error, String showPlacement,
        String networkClassName, String name, String waterfallClassName,
        int waterfallSize, String creativeId, long showDuration) {
        AdInternalListener.super.onAdDisplayFailed(adUnitId, error, showPlacement,
            networkClassName, name, waterfallClassName, waterfallSize, creativeId, showDuration);
    }

    @Override
    public void onAdClicked(String adUnitId, String placement,
        String networkClassName, String name, String waterfallClassName,
        int waterfallSize, String creativeId, double revenue) {
        AdInternalListener.super.onAdClicked(adUnitId, placement, networkClassName, name,
            waterfallClassName, waterfallSize, creativeId, revenue);
    }

    @Override
    public void onAdClosed(String adUnitId, String placement,
        String networkClassName,  String name, String waterfallClassName,
        int waterfallSize, long adLatency, String creativeId, double revenue, long showDuration) {
        AdInternalListener.super.onAdClosed(adUnitId, placement, networkClassName, name,
            waterfallClassName, waterfallSize, adLatency, creativeId, revenue, showDuration);
    }

    @Override
    public void onAdOpened() {
        // Called through super by the anonymous subclass before it notifies the app.
        AdInternalListener.super.onAdOpened();
    }

    /**
     * No-op hook; the overriding class calls super on this and on onRewardedVideoCompleted, so
     * both must stay callable.
     */
    public void onRewardedVideoStarted() {

    }

    public void onRewardedVideoCompleted() {

    }

    /**
     * Empty default; the overriding class replaces it without calling super.
     */
    public void onUserRewarded(AdReward reward, String adUnitId, String placement,
        String name, String waterfallClassName,
        int waterfallSize, String creativeId, double revenue) {

    }
}
