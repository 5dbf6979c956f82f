/*
 * Acts as a MoPub banner custom event that never delivers a banner. loadBanner reads an app id and
 * comma-separated lists of ad unit ids from the server params, and getIds splits each list. Each
 * id becomes a Criteo ad unit of the kind its key names, and the whole list goes to a Criteo
 * builder that initializes the SDK. The listener, when one is given, is told of failure whether or
 * not initialization ran or succeeded.
 */
package com.criteo.mediation.mopub;

import android.content.Context;
import android.util.Log;

import com.adsdk.common.AdSdkManager;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoInitException;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.criteo.publisher.model.NativeAdUnit;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CriteoConfigCustomBanner extends CustomEventBanner {

  private static final String APP_ID_KEY = "appId";

  /**
   * Serves both as the contains test and as the split pattern; a comma has no special regex
   * meaning, so it splits literally.
   */
  private static final String SPLIT = ",";
  private static final String BANNER_IDS = "BannerIds";
  private static final String MREC_IDS = "MrecIds";
  private static final String NATIVE_IDS = "NativeIds";
  private static final String INTERSTITIAL_IDS = "InterstitialIds";

  @Override
  protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> map, Map<String, String> params) {
    List<AdUnit> adUnits;
    // Without an app id no ad units are built and Criteo is not initialized, yet the failure
    // callback below still runs.
    Object valve = params.get(APP_ID_KEY);
    if (valve != null) {
      String appId = String.valueOf(valve);
      adUnits = new ArrayList<>();
      // banner
      String[] banners = getIds(params.get(BANNER_IDS));
      if (banners != null) {
        for (String banner : banners) {
          // Every BannerIds entry gets a fixed 320x50 size, while MrecIds entries below get
          // 300x250.
          adUnits.add(new BannerAdUnit(banner, new AdSize(320, 50)));
        }
      }
      // mrect
      String[] mrects = getIds(params.get(MREC_IDS));
      if (mrects != null) {
        for (String mrect : mrects) {
          adUnits.add(new BannerAdUnit(mrect, new AdSize(300, 250)));
        }
      }
      // natives
      String[] natives = getIds(params.get(NATIVE_IDS));
      if (natives != null) {
        for (String aNative : natives) {
          adUnits.add(new NativeAdUnit(aNative));
        }
      }
      // interstitial
      String[] interstitials = getIds(params.get(INTERSTITIAL_IDS));
      if (interstitials != null) {
        for (String interstitial : interstitials) {
          adUnits.add(new InterstitialAdUnit(interstitial));
        }
      }
      // A CriteoInitException thrown while building is logged, and the listener is told of failure either way.
      try {
        // The application comes from AdSdkManager, not from the context passed to loadBanner.
        new Criteo.Builder(AdSdkManager.getInstance().getApp(), appId)
                .adUnits(adUnits)
                .init();
      } catch (CriteoInitException e) {
        Log.e("CriteoConfigCustomBanner", "Criteo SDK initialization failed", e);
      }

    }
    if (customEventBannerListener != null) {
      customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }
  }

  /**
   * Nothing is trimmed, so "a,b" gives ["a", "b"] and "a, b" gives ["a", " b"]. A value without a
   * comma becomes a one-element array, and a missing key gives null so the caller skips that kind.
   */
  private String[] getIds(String str) {
    if (str == null) {
      return null;
    }
    if (str.contains(SPLIT)) {
      return str.split(SPLIT);
    } else {
      return new String[]{str};
    }
  }

  @Override
  protected void onInvalidate() {

  }

}
