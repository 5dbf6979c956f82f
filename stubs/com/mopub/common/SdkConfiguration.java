// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// the start configuration, which names any ad unit id of the app.
package com.mopub.common;

public class SdkConfiguration {
    private final String mAdUnitId;

    private SdkConfiguration(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public static class Builder {
        private final String mAdUnitId;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(mAdUnitId);
        }
    }
}
