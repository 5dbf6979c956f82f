/*
 * A single process-wide facade that picks one mediation backend, MAX or AdMob, from a platform
 * code stored through DataTools, and forwards SDK calls to it. Until initialize assigns
 * mAdManager, the forwarding methods do nothing, the boolean queries return false and
 * getSdkConfiguration returns an empty configuration. switchMediationPlatform replaces the backend
 * and saves the new code.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.base.BaseAdManager;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.adsdk.android.ads.manager.AdMobAdSdkManager;
import com.adsdk.android.ads.manager.MaxAdSdkManager;
import com.adsdk.android.ads.util.AdSdkLog;
import com.adsdk.android.ads.util.DataTools;

public class OxAdSdkManager implements BaseAdManager {
  private static final String TAG = "AdSdkManager";
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile OxAdSdkManager instance;
  private int mDefaultMediationPlatform = 0;
  private BaseAdManager mAdManager;
  private boolean mDebugEnabled = false;
  private Context mContext;
  private AdEventCallback mAdEventCallback;

  private OxAdSdkManager() {
  }

  public static OxAdSdkManager getInstance() {
    if (instance == null) {
      synchronized (OxAdSdkManager.class) {
        if (instance == null) {
          instance = new OxAdSdkManager();
        }
      }
    }
    return instance;
  }

  @Override
  public void initialize(Context context, OnSdkInitializationListener listener) {
    // Keeping the application context means this singleton holds no Activity.
    mContext = context.getApplicationContext();

    // 0 selects MAX, 1 selects AdMob
    int platform = getMediationPlatform(context);
    if (platform == 0) {
      mAdManager = MaxAdSdkManager.getInstance();
    } else if (platform == 1) {
      mAdManager = AdMobAdSdkManager.getInstance();
    } else {
      throw new IllegalArgumentException("Unknown Platform");
    }

    // The backend is reassigned before this check, so even a repeated call throws for an unknown
    // stored code.
    if (isSdkInitialed()) {
      return;
    }
    mAdManager.initialize(context, listener);
  }

  public Context getContext() {
    return mContext;
  }

  @Override
  public boolean isSdkInitialed() {
    return mAdManager != null && mAdManager.isSdkInitialed();
  }

  public boolean isDebugEnabled() {
    return mDebugEnabled;
  }

  @Override
  public void enableDebug(boolean enable) {
    mDebugEnabled = enable;
    AdSdkLog.setDebugEnable(mDebugEnabled);
    if (mAdManager != null) {
      mAdManager.enableDebug(enable);
    }
  }

  public AdEventCallback getAdEventCallback() {
    return mAdEventCallback;
  }

  public void setAdEventCallback(AdEventCallback mAdEventCallback) {
    this.mAdEventCallback = mAdEventCallback;
  }

  @Override
  public void showMediationDebugger(Activity context) {
    if (mAdManager != null) {
      mAdManager.showMediationDebugger(context);
    }
  }

  @Override
  public void setHasUserConsent(boolean hasUserConsent, Context context) {
    if (mAdManager != null) {
      mAdManager.setHasUserConsent(hasUserConsent, context);
    }
  }

  @Override
  public OxSdkConfigurationImpl getSdkConfiguration() {
    if (mAdManager == null) {
      return new OxSdkConfigurationImpl();
    }
    return mAdManager.getSdkConfiguration();
  }

  @Override
  public void setMute(Context context, boolean isMuted) {
    if (mAdManager != null) {
      mAdManager.setMute(context, isMuted);
    }
  }

  public void setDefaultMediationPlatform(int defaultMediationPlatform) {
    mDefaultMediationPlatform = defaultMediationPlatform;
  }

  public int getDefaultMediationPlatform() {
    return mDefaultMediationPlatform;
  }

  public int getMediationPlatform(Context context) {
    return DataTools.getMediationPlatform(context);
  }

  public void switchMediationPlatform(Context context, int platform, OnSdkInitializationListener listener) {
    if (platform == 0) {
      mAdManager = MaxAdSdkManager.getInstance();
    } else if (platform == 1) {
      mAdManager = AdMobAdSdkManager.getInstance();
    } else {
      throw new IllegalArgumentException("Unknown Platform");
    }

    // Read before the save below, so this is the previously stored code.
    int currentPlatform = getMediationPlatform(context);
    if (platform == currentPlatform && isSdkInitialed()) {
      return;
    }

    // Example: stored 0, request 1, MAX already initialized. mAdManager becomes AdMob and code 1
    // is saved. If AdMob is already initialized, the listener fires at once; otherwise AdMob is
    // initialized. With the same platform and an initialized backend, the method returns without
    // calling the listener.
    if (platform != currentPlatform) {
      DataTools.saveMediationPlatform(context, platform);
      if (isSdkInitialed()) {
        listener.onInitializationComplete();
        return;
      }
    }
    mAdManager.initialize(context, listener);
  }

  @Override
  public boolean shouldShowConsentDialog() {
    return mAdManager != null && mAdManager.shouldShowConsentDialog();
  }

  @Override
  public String getSdkVersion() {
    // Returns the interface's default version string, not one from the backend.
    return BaseAdManager.super.getSdkVersion();
  }
}
