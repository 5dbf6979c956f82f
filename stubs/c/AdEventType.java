// Stand-in for the caller-ID SDK's missing c.AdEventType: the ad events an ad loader reports.
package c;

public enum AdEventType {
    AD_FAILED,
    AD_LOADED,
    AD_FULLSCREEN_SHOWN,
    AD_FULLSCREEN_CLOSED,
    AD_APP_EXIT,
    AD_IMPRESSION,
    AD_EXPANDED,
    AD_COLLAPSED
}
