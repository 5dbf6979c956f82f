// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// options of a publisher (Ad Manager) view request.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.doubleclick.AppEventListener;

public final class PublisherAdViewOptions {
    private final AppEventListener mAppEventListener;

    private PublisherAdViewOptions(Builder builder) {
        mAppEventListener = builder.mAppEventListener;
    }

    public AppEventListener getAppEventListener() {
        return mAppEventListener;
    }

    public static final class Builder {
        private AppEventListener mAppEventListener;

        public Builder setAppEventListener(AppEventListener appEventListener) {
            mAppEventListener = appEventListener;
            return this;
        }

        public PublisherAdViewOptions build() {
            return new PublisherAdViewOptions(this);
        }
    }
}
