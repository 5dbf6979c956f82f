// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// the video of a native ad, if it has one.
package com.google.android.gms.ads;

public class VideoController {
    private final boolean mHasVideoContent;

    public VideoController(boolean hasVideoContent) {
        mHasVideoContent = hasVideoContent;
    }

    public boolean hasVideoContent() {
        return mHasVideoContent;
    }
}
