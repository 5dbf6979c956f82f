// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.AdData: one loaded ad in the
// ad buffer of AdLoadingService, with its provider, view and whether it was shown.
package com.calldorado.android.ad;

import android.content.Context;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.util.Date;

public class AdData {

    private final String provider;
    private final String zone;
    private final ViewGroup adView;
    private final long loadedAt;
    private boolean shown;

    public AdData(String provider, String zone, ViewGroup adView) {
        this.provider = provider;
        this.zone = zone;
        this.adView = adView;
        this.loadedAt = System.currentTimeMillis();
    }

    public String getProvider() {
        return provider;
    }

    public ViewGroup getAdView() {
        return adView;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /** One line for the debug screens. */
    public String describe(Context context) {
        return "provider = " + provider + ", zone = " + zone + ", loaded at = "
                + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(loadedAt)) + ", shown = " + shown;
    }
}
