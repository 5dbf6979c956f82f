package com.adsdk.android.ads;

/**
 * Called once the mediation SDK chosen by OxAdSdkManager has finished initializing.
 */
public interface OnSdkInitializationListener {
    void onInitializationComplete();
}
