// Stand-in for the Facebook Audience Network adapter of Google Mobile Ads (com.google.ads.mediation:facebook), not rebuilt here:
// builds the extras bundle that asks the adapter for its native banner format.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {
    public static final String NATIVE_BANNER = "native_banner";

    private boolean mNativeBanner;

    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        mNativeBanner = nativeBanner;
        return this;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(NATIVE_BANNER, mNativeBanner);
        return bundle;
    }
}
