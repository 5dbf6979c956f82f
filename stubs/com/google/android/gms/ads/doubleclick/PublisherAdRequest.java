// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// an Ad Manager request; there are no test devices here.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PublisherAdRequest {
    private final List<String> mTestDevices;

    private PublisherAdRequest(Builder builder) {
        mTestDevices = Collections.unmodifiableList(new ArrayList<>(builder.mTestDevices));
    }

    public List<String> getTestDevices() {
        return mTestDevices;
    }

    public static final class Builder {
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
