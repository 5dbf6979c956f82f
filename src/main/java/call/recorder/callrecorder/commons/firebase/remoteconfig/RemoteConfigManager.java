/*
 * Holds one lazily created FirebaseRemoteConfig, set up with a one-hour minimum fetch interval and
 * XML defaults. fetchConfig2 fetches and activates values. On success it sends the
 * "com.common.config.ACTION_UPDATE_CONFIG" broadcast and then picks the ad mediation platform from
 * "ad_md_style". Other classes read values through getRemoteConfig.
 */
package call.recorder.callrecorder.commons.firebase.remoteconfig;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.CallRecorderApplication;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.OxAdSdkManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {
    private static RemoteConfigManager instance = null;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * The instance is created on the first call and returned unchanged afterwards.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    private RemoteConfigManager() {
        // If setup throws, remoteConfig stays null: fetchConfig2 then does nothing, and
        // getRemoteConfig returns null.
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Fetches made within 3600 seconds of the last one are served from cached values
            // rather than the network.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchConfig2() {
        Log.d("AppRemoteConfig", "fetchConfig()");
        if (remoteConfig != null) {
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // Success is judged by the task alone, not by its Boolean result, so
                            // the broadcast and mediation switch also run when the fetch activated
                            // nothing new.
                            if (task.isSuccessful()) {
                                Log.d("AppRemoteConfig", "Remote Config Fetch Succeeded");
                                notifyConfigUpdated();
                                switchAdMediation(CallRecorderApplication.getInstance());
                            } else {
                                Log.d("AppRemoteConfig", "Remote Config Fetch failed");
                            }
                        }
                    });
        }
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    private void notifyConfigUpdated() {
        Intent intent = new Intent();
        intent.setAction("com.common.config.ACTION_UPDATE_CONFIG");
        CallRecorderApplication.getInstance().sendBroadcast(intent);
    }

    public void switchAdMediation(Context context) {
        try {
            long adMdStyle = getRemoteConfig().getLong("ad_md_style");
            // Only a value of exactly 1 selects platform 1; 0, any other number or a missing key
            // selects platform 0. Exceptions, including one from a null remoteConfig, are caught
            // below, and then no switch is made.
            int platform = adMdStyle == 1 ? 1 : 0;

            OxAdSdkManager.getInstance().switchMediationPlatform(context, platform, new OnSdkInitializationListener() {
                @Override
                public void onInitializationComplete() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
