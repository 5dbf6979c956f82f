package com.adsdk.android.ads.base;

/**
 * Static no-op bodies, one per AdInternalListener callback, with the listener passed first so an
 * implementation can delegate to them. Every method here ignores all of its arguments.
 */
public final class AdInternalListenerDefaults {

    public static void onAdOpened(AdInternalListener adInternalListener) {
    }

    public static void onAdLoaded(AdInternalListener adInternalListener, String status, String adUnitId, long duration,
                                  String adFormat, String placement, String source, int requestSeq, long refreshRate,
                                  String bidPrice, double revenue) {
    }

    public static void onAdLoadFailed(AdInternalListener adInternalListener, String status, String adUnitId, String adFormat, long duration) {
    }

    /**
     * The duration is named loadDuration here but duration in the interface; the parameter
     * position is the same.
     */
    public static void onAdDisplayed(AdInternalListener adInternalListener, String status, String adUnitId, String adFormat,
                                     String placement, String source, int requestSeq, long loadDuration, String bidPrice,
                                     double revenue) {
    }

    public static void onAdDisplayFailed(AdInternalListener adInternalListener, String status, String adUnitId, String adFormat,
                                         String errorMessage, String placement, String source, int requestSeq,
                                         String bidPrice, long loadDuration) {
    }

    public static void onAdClicked(AdInternalListener adInternalListener, String status, String adUnitId, String adFormat,
                                   String placement, String source, int requestSeq, String bidPrice, double revenue) {
    }

    public static void onAdClosed(AdInternalListener adInternalListener, String status, String adUnitId, String adFormat,
                                  String placement, String source, int requestSeq, long showDuration, String bidPrice,
                                  double revenue, long stayDuration) {
    }
}
