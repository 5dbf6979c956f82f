/*
 * Callback handed through AdSdkManager.initialize to AdSdkAdManager.init.
 */
package com.adsdk.common;

public interface SdkInitialListener {

    void onInitializationFinished();
}
