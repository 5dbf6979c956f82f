package com.adsdk.android.ads.base;

/**
 * Internal lifecycle callbacks that carry tracking data: status text, ad unit, format, placement,
 * source, request sequence, bid price and revenue. onAdOpened is the only callback that takes no
 * data. Every callback is a no-op by default, so an implementation overrides only what it uses.
 */
public interface AdInternalListener {
    default void onAdLoaded(String status, String adUnitId, long duration,
                    String adFormat, String placement, String source,
                    int requestSeq, long refreshRate,
                    String bidPrice, double revenue) {
    }

    default void onAdLoadFailed(String status, String adUnitId, String adFormat, long duration) {
    }

    default void onAdDisplayed(String status, String adUnitId, String adFormat, String placement,
                       String source, int requestSeq,
                       long duration, String bidPrice, double revenue) {
    }

    default void onAdDisplayFailed(String status, String adUnitId, String adFormat,
                           String errorMessage, String placement, String source, int requestSeq, String bidPrice,
                           long loadDuration) {
    }

    default void onAdClicked(String status, String adUnitId, String adFormat, String placement,
                     String source, int requestSeq, String bidPrice, double revenue) {
    }

    default void onAdOpened() {
    }

    default void onAdClosed(String status, String adUnitId, String adFormat,
                    String placement, String source, int requestSeq,
                    long showDuration, String bidPrice, double revenue, long stayDuration) {
    }
}
