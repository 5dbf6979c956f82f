/*
 * Process-wide singleton that holds the SDK's context and a MavlConfigManager, and runs start-up.
 * initialize(Context) stores the context, passes it to a_2.b and MavlAdManager.init, then starts a
 * thread that reads the "boolean_debug_log" config and turns on MavlLog debug output. The Activity
 * methods delegate to MavlAdManager's singleton. Other classes such as MavlSpUtil read the stored
 * context through getContext, so they get null until initialize(Context) has run.
 */
package com.ixbenex.common;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.a_2;
import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.common.config.MavlConfigErrorCode;
import com.ixbenex.common.config.MavlConfigManager;

/**
 * Description: sdk init
 */

public class MavlSdkManager {
    private static final String TAG = "MavlSdkManager";

    private Context mContext;
    private MavlConfigManager mMavlConfigManager;

    /**
     * The holder class creates the instance only when getInstance first touches it, and Java class
     * initialization makes that creation thread-safe.
     */
    private static class MavlSdkManagerHolder {
        private final static MavlSdkManager INSTANCE = new MavlSdkManager();
    }

    MavlSdkManager() {

    }

    public final static MavlSdkManager getInstance() {
        return MavlSdkManagerHolder.INSTANCE;
    }

    public void initialize(Context context) {
        // This is a reference comparison, so a repeat call with the same object does nothing. A
        // different context repeats the whole start-up, including a_2.b, MavlAdManager.init and a
        // new log-config thread, but keeps the config manager built on the first call.
        if (mContext == context) {
            return;
        }

        mContext = context;

        a_2.b(mContext);

        if (mMavlConfigManager == null) {
            mMavlConfigManager = new MavlConfigManager(mContext);
        }

        MavlAdManager.init(mContext);
        initLogConfig();
    }

    public void initialize(Activity activity) {
        MavlAdManager.getInstance().initialActivitySdk(activity);
    }

    public Context getContext() {
        return mContext;
    }

    public MavlConfigManager getConfigManager() {
        return mMavlConfigManager;
    }

    /**
     * Does nothing before initialize(Context) has created the config manager.
     */
    public void handleLowMemory() {
        if (mMavlConfigManager != null) {
            mMavlConfigManager.clean();
        }
    }

    public void registerActivity(Activity activity) {
        MavlAdManager.getInstance().regsterActivity(activity);
    }

    public void unRegisterActivity(Activity activity) {
        MavlAdManager.getInstance().unregisterActivity(activity);
    }

    public void initLogConfig() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The check runs on the new thread, so if this is called before
                // initialize(Context) has made a config manager, no config is read.
                if (mMavlConfigManager != null) {
                    mMavlConfigManager.getBoolean("boolean_debug_log", new MavlConfigManager.MavlConfigListener<Boolean>() {
                        @Override
                        public void onCacheSuccess(MavlConfigManager.ConfigType holdCurrent, String uniqueKey, Boolean switchOn) {

                        }

                        @Override
                        public void onUpdateFailed(MavlConfigManager.ConfigType holdCurrent, String uniqueKey, MavlConfigErrorCode err) {

                        }

                        @Override
                        public void onUpdateSuccess(MavlConfigManager.ConfigType holdCurrent, String uniqueKey, Boolean switchOn) {
                            // Only true turns debug logging on. False or null leaves the current
                            // setting, and cached values and update failures are ignored.
                            if (switchOn != null && switchOn) {
                                MavlLog.enableDebug(switchOn);
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
