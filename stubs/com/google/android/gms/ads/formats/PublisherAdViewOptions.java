// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// options of a publisher (Ad Manager) view request; as no ad loads, none is kept.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.doubleclick.AppEventListener;

public final class PublisherAdViewOptions {
    private PublisherAdViewOptions() {
    }

    public static final class Builder {

        public Builder setAppEventListener(AppEventListener appEventListener) {
            return this;
        }

        public PublisherAdViewOptions build() {
            return new PublisherAdViewOptions();
        }
    }
}
