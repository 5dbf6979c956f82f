// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// options of a native ad request; as no ad loads, none is kept.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setImageOrientation(int imageOrientation) {
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
