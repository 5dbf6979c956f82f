// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 5.x), not rebuilt here:
// global ad settings; kept, with no effect as no ad loads.
package com.facebook.ads;

public class AdSettings {
    private static volatile boolean sVideoAutoplayOnMobile = true;

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
        sVideoAutoplayOnMobile = autoplay;
    }

    public static boolean isVideoAutoplayOnMobile() {
        return sVideoAutoplayOnMobile;
    }
}
