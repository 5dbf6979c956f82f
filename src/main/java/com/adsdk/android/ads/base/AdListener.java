/*
 * Public ad event callbacks for load, display, open, close and click; each is empty, so subclasses
 * override only the events they need.
 */
package com.adsdk.android.ads.base;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdLoadFailed(String errorCode, String adapterError) {
    }

    public void onAdDisplayed() {
    }

    public void onAdDisplayFailed(String errorCode, String adapterError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

}
