package com.adsdk.android.ads.base;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;

/**
 * Entry points of the ad SDK manager. The consent code calls setHasUserConsent and
 * shouldShowConsentDialog on OxAdSdkManager, and OxAdHelper checks isSdkInitialed before it loads.
 */
public interface BaseAdManager {
  /**
   * Retrieves the SDK configuration object.
   */
  OxSdkConfigurationImpl getSdkConfiguration();

  /**
   * Retrieve Ox Ads SDK Version. A fixed string, so every manager reports the same version.
   */
  default String getSdkVersion() {
    return "OXSDK-Tools-Android V1.0.0";
  }

  /**
   * Passes the user's consent choice to the SDK.
   *
   * @param enable Whether the user has given consent.
   * @param context  Context Object.
   */
  void setHasUserConsent(boolean enable, Context context);

  /**
   * Sets whether ads are muted.
   *
   * @param context  Context Object.
   * @param enable Whether to mute.
   */
  void setMute(Context context, boolean enable);

  /**
   * Enables or disables debug mode.
   *
   * @param enable Set the value whether to enable SDK debug mode
   */
  void enableDebug(boolean enable);

  /**
   * Whether to show consent dialog in UI.
   *
   * @return Current consent dialog status will be returned.
   */
  boolean shouldShowConsentDialog();


  /**
   * Returns whether the SDK has been initialized yet.
   */
  boolean isSdkInitialed();

  /**
   * To get third-party mediation platform test mode entry view
   */
  void showMediationDebugger(Activity activity);

  /**
   * Starts SDK setup and reports completion through the listener.
   */
  void initialize(Context context, OnSdkInitializationListener listener);
}
