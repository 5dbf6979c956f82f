/*
 * Acts as a MoPub banner custom event used only to start InneractiveAdManager with the app id from
 * the server params. It also acts as a consent listener that passes numeric GDPR consent on to
 * that manager, while the string consent callbacks do nothing.
 */
package com.miterix.api.ads.mediations;

import android.content.Context;

import com.adsdk.ads.consent.DemandConsentListener;
import com.adsdk.common.AdSdkLog;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Never serves a banner. It starts the Miterix SDK at most once and always reports failure to
 * the listener.
 */
public class InnneractiveConfigCustomBanner extends CustomEventBanner implements DemandConsentListener {

  private static final String APP_ID_KEY = "appId";

  @Override
  protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> map, Map<String, String> params) {
    Object valve = params.get(APP_ID_KEY);
    // wasInitialized skips initialization on later loads. A missing app id also skips it, but
    // failure is still reported below.
    if (valve != null && !InneractiveAdManager.wasInitialized()) {
      String appId = String.valueOf(valve);
      InneractiveAdManager.initialize(context, appId);
    }
    if (customEventBannerListener != null) {
      customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }
  }

  @Override
  protected void onInvalidate() {

  }

  @Override
  public void onGDPRConsentChanged(int consent) {
    AdSdkLog.d("FyberConfig", "onGDPRConsentChanged " + consent);
    // -1: unknown, 1: consent given, 0: consent refused
    switch (consent) {
      case -1:
        break;
      case 1:
        InneractiveAdManager.setGdprConsent(true);
        break;
      case 0:
        InneractiveAdManager.setGdprConsent(false);
        break;
    }
  }

  @Override
  public void onGDPRConsentChanged(String s) {

  }

  @Override
  public void onCCPAChanged(String s) {

  }
}
