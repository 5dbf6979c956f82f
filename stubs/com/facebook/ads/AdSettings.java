// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 5.x), not rebuilt here:
// global ad settings; taken, with no effect as no ad loads.
package com.facebook.ads;

public class AdSettings {
    public static void setVideoAutoplayOnMobile(boolean autoplay) {
    }
}
