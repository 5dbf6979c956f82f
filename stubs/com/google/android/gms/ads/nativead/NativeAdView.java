// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// the container of a native ad. No ad is ever loaded, so the asset views it is given are not kept.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
