/*
 * Holds the SDK's application context and its one config manager in a lazily created process-wide
 * singleton. The initialize that takes a context stores it, starts Firebase, creates the config
 * manager on first use, starts the ad manager with the caller's listener and then looks up the
 * debug-log flag on a background thread. The activity methods forward to the ad manager singleton,
 * and low memory drops every config listener. The getters return null until that initialize has
 * run.
 */
package com.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.google.firebase.FirebaseApp;

public class AdSdkManager {

    private static final String TAG = "AdSdkManager";

    private Context mContext;
    private AdSdkConfigManager mAdSdkConfigManager;

    /**
     * Holder idiom: the class loader creates INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static class AdSdkManagerHolder {
        private static final AdSdkManager INSTANCE = new AdSdkManager();
    }

    AdSdkManager() {
    }

    public static final AdSdkManager getInstance() {
        return AdSdkManagerHolder.INSTANCE;
    }

    public AdSdkConfigManager getConfigManager() {
        return mAdSdkConfigManager;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The application of the context given to initialize; null before it.
     */
    public Application getApp() {
        return mContext != null ? (Application) mContext.getApplicationContext() : null;
    }

    /**
     * Clears both listener maps of the config manager, so pending config requests lose their
     * callbacks; does nothing before initialize.
     */
    public void handleLowMemory() {
        if(mAdSdkConfigManager != null) {
            mAdSdkConfigManager.clean();
        }
    }

    /**
     * Runs the lookup on a new thread and is skipped before the config manager exists. Only an
     * update reporting true acts, so this can turn debug logging on but never off, and it ignores
     * cached values.
     */
    public void initLogConfig() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if(mAdSdkConfigManager != null) {
                    mAdSdkConfigManager.getBoolean("boolean_debug_log", new AdSdkConfigManager.AdSdkConfigListener<Boolean>() {
                        @Override
                        public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String spec, Boolean value) {

                        }

                        @Override
                        public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String spec, AdSdkConfigErrorCode errorCode) {

                        }

                        @Override
                        public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String spec, Boolean value) {
                            if(value != null && value) {
                                AdSdkLog.enableDebug(value);
                            }
                        }
                    });


                }

            }
        }.start();

    }

    public void initialize(Activity activity) {
        AdSdkAdManager.getInstance().initialActivitySdk(activity);
    }

    public void initialize(Context context, final SdkInitialListener listener) {
        // Only a different context object triggers the body. A repeat call with the same one does
        // nothing, not even passing its listener on. A new context restarts Firebase and the ad
        // manager but keeps the first config manager.
        if (mContext != context) {
            mContext = context;
            FirebaseApp.initializeApp(mContext);
            if(mAdSdkConfigManager == null) {
                mAdSdkConfigManager = new AdSdkConfigManager(mContext);
            }

            AdSdkAdManager.init(mContext, listener);
            initLogConfig();
        }
    }

    public void registerActivity(Activity activity) {
        AdSdkAdManager.getInstance().registerActivity(activity);
    }

    public void unRegisterActivity(Activity activity) {
        AdSdkAdManager.getInstance().unregisterActivity(activity);
    }

}
