// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// options of a native ad request.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;
    public static final int ORIENTATION_ANY = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    private final VideoOptions mVideoOptions;
    private final int mImageOrientation;
    private final int mAdChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        mVideoOptions = builder.mVideoOptions;
        mImageOrientation = builder.mImageOrientation;
        mAdChoicesPlacement = builder.mAdChoicesPlacement;
    }

    public VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    public int getImageOrientation() {
        return mImageOrientation;
    }

    public int getAdChoicesPlacement() {
        return mAdChoicesPlacement;
    }

    public static final class Builder {
        private VideoOptions mVideoOptions;
        private int mImageOrientation = ORIENTATION_ANY;
        private int mAdChoicesPlacement = ADCHOICES_TOP_RIGHT;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public Builder setImageOrientation(int imageOrientation) {
            mImageOrientation = imageOrientation;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            mAdChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
