// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.interstitial.InterstitialSerialLoader:
// loads the interstitial of one placement. Ads are plain here: a load ends in "no fill" (error
// code 3), so no ad is ever ready and showAd shows nothing.
package com.calldorado.android.ad.interstitial;

import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdData;

public class InterstitialSerialLoader {

    public static final int ERROR_NO_FILL = 3;

    private final String tag;
    private InterstitialListener listener;
    private AdData loadedAd;
    private boolean hasResult;

    public InterstitialSerialLoader(String tag) {
        this.tag = tag;
    }

    public void load() {
        hasResult = true;
        loadedAd = null;
        DebugLog.log("InterstitialSerialLoader", tag + ": no fill");
        if (listener != null) {
            listener.onAdFailed(ERROR_NO_FILL);
        }
    }

    public AdData getLoadedAd() {
        return loadedAd;
    }

    public boolean hasResult() {
        return hasResult;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /** Shows the loaded ad; without one the listener hears that the (empty) ad closed. */
    public void showAd() {
        if (loadedAd != null) {
            loadedAd.setShown(true);
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public String toString() {
        return "InterstitialSerialLoader{" + tag + ", hasResult=" + hasResult + ", loaded=" + (loadedAd != null) + "}";
    }
}
