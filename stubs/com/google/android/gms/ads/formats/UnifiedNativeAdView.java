// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// the container of a unified native ad's views; it holds the ad shown in it and those of its asset
// views that the renderers read back.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View mCallToActionView;
    private View mImageView;
    private MediaView mMediaView;
    private UnifiedNativeAd mNativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setIconView(View view) {
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public View getImageView() {
        return mImageView;
    }

    public void setStarRatingView(View view) {
    }

    public void setStoreView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    public MediaView getMediaView() {
        return mMediaView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        mNativeAd = nativeAd;
    }

    public UnifiedNativeAd getNativeAd() {
        return mNativeAd;
    }

    public void destroy() {
        mNativeAd = null;
    }
}
