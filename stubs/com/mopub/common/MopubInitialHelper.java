// Stand-in for the MoPub fork's start helper (com.mopub.common.MopubInitialHelper, not in the tree):
// starts MoPub with the given ad unit id, on the context the ad SDK holds.
package com.mopub.common;

import android.content.Context;

import com.adsdk.ads.AdSdkAdManager;
import com.mopub.common.logging.MoPubLog;

public class MopubInitialHelper {

    /**
     * Does nothing (and never calls the listener) while the ad SDK holds no context.
     */
    public static void initMopubSdk(String adUnitId, SdkInitializationListener listener) {
        Context context = AdSdkAdManager.getInstance().getAppContext();
        if (context == null) {
            MoPubLog.e("MoPub start skipped: no context.");
            return;
        }
        MoPub.initializeSdk(context, new SdkConfiguration.Builder(adUnitId).build(), listener);
    }
}
