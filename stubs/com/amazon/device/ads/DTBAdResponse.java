// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, DTB 8.x), not rebuilt here:
// a winning bid; never made here, as no bid server is reached.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String mMoPubKeywords;

    public DTBAdResponse(String moPubKeywords) {
        mMoPubKeywords = moPubKeywords;
    }

    public String getMoPubKeywords() {
        return mMoPubKeywords;
    }
}
