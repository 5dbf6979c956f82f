// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// information about a served ad. No ad is served here, so none is ever made.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String mMediationAdapterClassName;

    ResponseInfo(String mediationAdapterClassName) {
        mMediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mMediationAdapterClassName;
    }
}
