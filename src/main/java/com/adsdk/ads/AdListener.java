package com.adsdk.ads;

/**
 * Every callback is an empty default, so subclasses override only the events they need; managers
 * call these only while the listener is attached.
 */
public class AdListener {
    /** Called when an ad is clicked on. */
    public void onAdClicked() {};

    /** Called when an ad is closed. */
    public void onAdClosed() {};

    /** Called when ad content is loaded. */
    public void onAdContentLoaded() {};

    /**
     * Called when an ad fails to be loaded. The error is passed as a parameter.
     *
     * @param errorCode the ordinal of the MoPubErrorCode that was reported.
     */
    public void onAdFailedToLoad(int errorCode) {};

    /** Called when an impression has been recorded. */
    public void onAdImpression() {};

    /** Called when an ad is finished loading. */
    public void onAdLoaded() {};

    /** Called when an ad leaves the application. */
    public void onAdLeftApplication() {};

    /** Called when an ad is opened. */
    public void onAdOpened() {};
}
