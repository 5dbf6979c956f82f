/*
 * Configuration banner adapter that forces the ad SDK to treat the user as an EU audience when the
 * server flag asks for it. It then always reports a banner failure when a listener is given.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.common.AdSdkLog;

import java.util.Map;

public class GDPRConfigCustomBanner extends CustomEventBanner {
    private static final String GDPR_SUPPORTED = "GDPR_supported";
    private static final String TRUE = "true";

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> map, Map<String, String> serverExtras) {
        Object eu = serverExtras.get(GDPR_SUPPORTED);
        AdSdkLog.v("GDPRConfigCustomBanner au: "+ eu);
        // The match is exact and case-sensitive: "True", "1" or a missing key leave the audience
        // setting unchanged.
        if(eu != null && TextUtils.equals(TRUE, String.valueOf(eu)))
        {
            AdSdkAdManager.getInstance().forceEuAudience();
        }
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
    }
}
