/*
 * Configuration banner adapter that starts Presage with the server-supplied appId. It passes the
 * same id to OguryConsentManager for later consent dialogs, then reports a banner failure whatever
 * the outcome.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.adsdk.common.AdSdkLog;

import io.presage.Presage;

import java.util.Map;

public class OguryConfigCustomBanner extends CustomEventBanner {
    private static final String APP_ID_KEY = "appId";

    @Override
    public void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> map, Map<String, String> serverExtras) {
        Object appIdObj = serverExtras.get(APP_ID_KEY);
        AdSdkLog.v("zzz OguryConfigCustomBanner " + appIdObj);
        if (appIdObj != null) {
            // If start throws, setAppId is skipped, so the consent manager keeps its previous id;
            // the exception is logged and the failure callback still runs.
            try {
                String appId = String.valueOf(appIdObj);
                Presage.getInstance().start(appId, context);
                OguryConsentManager.getInstance().setAppId(appId);
            } catch (Exception ex) {
                Log.w("", "Cannot initial APS SDK ");
            }
        }
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
    }
}
