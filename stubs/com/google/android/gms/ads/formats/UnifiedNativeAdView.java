// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// the container of a unified native ad's views; it holds the views registered for each asset and
// the ad shown in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mIconView;
    private View mImageView;
    private View mStarRatingView;
    private View mStoreView;
    private MediaView mMediaView;
    private UnifiedNativeAd mNativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public View getImageView() {
        return mImageView;
    }

    public void setStarRatingView(View view) {
        mStarRatingView = view;
    }

    public View getStarRatingView() {
        return mStarRatingView;
    }

    public void setStoreView(View view) {
        mStoreView = view;
    }

    public View getStoreView() {
        return mStoreView;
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
