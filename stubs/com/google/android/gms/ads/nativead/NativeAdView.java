// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// the container of a native ad; it keeps the asset views it is given.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mIconView;
    private MediaView mMediaView;
    private NativeAd mNativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }
}
