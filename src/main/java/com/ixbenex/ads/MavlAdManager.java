/*
 * Singleton that holds the app context, two native ad policy maps keyed by entity id, and a weak
 * reference to the current activity. A static init call stores the context and starts the Google
 * Mobile Ads SDK muted. updateAdConfig asks the config manager for two JSON strings, and the
 * listener callbacks parse them with Gson to refill the maps. Activities register and unregister
 * so that getCurrentActivity returns the latest one that is still alive.
 */
package com.ixbenex.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenex.ads.entity.NativePolicyChannelData;
import com.ixbenex.ads.entity.NativePolicyChannelEntity;
import com.ixbenex.ads.entity.NativePolicyData;
import com.ixbenex.ads.entity.NativePolicyEntity;
import com.ixbenex.common.MavlSdkManager;
import com.ixbenex.common.config.MavlConfigErrorCode;
import com.ixbenex.common.config.MavlConfigManager;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Reflection;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MavlAdManager {
    private static final String TAG = MavlAdManager.class.getSimpleName();
    private static final String JSON_NATIVE_POLICY = "json_native_policy";
    private static final String JSON_NATIVE_CHANNEL_POLICY = "json_native_channel_policy";

    private MavlConfigManager mMavlConfigManager;
    /**
     * Held weakly so the manager does not keep the context alive; init treats a collected referent
     * the same as no context at all.
     */
    private WeakReference<Context> mContext;

    //全局广告配置信息
    private Map<String, NativePolicyEntity> mNativeClickConfig = new HashMap<>();
    /**
     * Both maps are keyed by entity id, so an entity with a null id is stored under the null key,
     * and a duplicate id keeps the entity listed last.
     */
    private Map<String, NativePolicyChannelEntity> mNativeChannelConfig = new HashMap<>();

    private WeakReference<Activity> mActivityWeakReference;

    /**
     * Holder idiom: INSTANCE is built when getInstance is first called, and the JVM's class
     * initialization makes this happen once.
     */
    private static class MavlAdManagerHolder {
        private static final MavlAdManager INSTANCE = new MavlAdManager();
    }

    public static final MavlAdManager getInstance() {
        return MavlAdManagerHolder.INSTANCE;
    }


    /**
     * Repeat calls do nothing while the stored context is alive. Once it is collected, the next
     * call stores the new context, fetches the config manager again and reinitializes the ad SDK.
     */
    public static void init(Context context) {
        MavlAdManager adManager = MavlAdManager.getInstance();
        if (adManager.mContext == null || adManager.mContext.get() == null) {
            adManager.mContext = new WeakReference<>(context);
            adManager.mMavlConfigManager = MavlSdkManager.getInstance().getConfigManager();
            adManager.initAdSdk(context);
        }
    }

    public Context getAppContext() {
        return mContext != null ? mContext.get() : null;
    }

    /**
     * Returns the live map, not a copy, so callers see later clear-and-refill updates as they
     * happen.
     */
    public Map<String, NativePolicyEntity> getNativePolicy() {
        return mNativeClickConfig;
    }

    public Map<String, NativePolicyChannelEntity> getNativeChannelPolicy() {
        return mNativeChannelConfig;
    }

    /**
     * The maps change only inside the onUpdateSuccess callbacks, so they may still hold old or no
     * entries when this returns.
     */
    public void updateAdConfig() {
        getFBNativeConfig();
        getFBNativeChannelConfig();
    }

    private void getFBNativeConfig() {
        MavlSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_POLICY, new MavlConfigManager.MavlConfigListener() {
            @Override
            public void onUpdateSuccess(MavlConfigManager.ConfigType configType, String key, Object value) {
                if (value == null) return;

                String json = (String) value;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        NativePolicyData data = new Gson().fromJson(json, new TypeToken<NativePolicyData>() {
                        }.getType());
                        // If the JSON decodes to null or has no entities list, the previous map
                        // contents are kept.
                        if (data != null && data.entities != null) {
                            List<NativePolicyEntity> entityList = data.entities;

                            // The clear happens only after a successful parse, so JSON that makes
                            // Gson throw leaves the old entries in place.
                            mNativeClickConfig.clear();
                            for (NativePolicyEntity entity : entityList) {
                                if (entity != null) {
                                    mNativeClickConfig.put(entity.id, entity);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.w(TAG, " get config exception: " + e.getMessage());
                    }
                }
            }

            // Cached values and failures are ignored, so the map is filled only from fresh
            // updates.
            @Override
            public void onCacheSuccess(MavlConfigManager.ConfigType configType, String key, Object value) {
            }

            @Override
            public void onUpdateFailed(MavlConfigManager.ConfigType configType, String key, MavlConfigErrorCode errorCode) {
            }
        });
    }

    private void getFBNativeChannelConfig() {
        MavlSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_CHANNEL_POLICY, new MavlConfigManager.MavlConfigListener() {
            @Override
            public void onUpdateSuccess(MavlConfigManager.ConfigType configType, String key, Object value) {
                if (value == null) return;

                String json = (String) value;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        NativePolicyChannelData data = new Gson().fromJson(json, new TypeToken<NativePolicyChannelData>() {
                        }.getType());
                        if (data != null && data.entities != null) {
                            List<NativePolicyChannelEntity> entityList = data.entities;
                            // As with the click policy, the map is replaced only after the JSON
                            // has parsed and carries an entities list.
                            mNativeChannelConfig.clear();
                            for (NativePolicyChannelEntity entity : entityList) {
                                if (entity != null) {
                                    mNativeChannelConfig.put(entity.id, entity);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.w(TAG, " get config exception: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onCacheSuccess(MavlConfigManager.ConfigType configType, String key, Object value) {
            }

            @Override
            public void onUpdateFailed(MavlConfigManager.ConfigType configType, String key, MavlConfigErrorCode errorCode) {
            }
        });
    }

    private void initAdSdk(final Context context) {
        MobileAds.initialize(context);
        // Mutes ad audio for the whole app.
        MobileAds.setAppMuted(true);
    }

    private void initAppmonetSdk(Context context) {
    }

    public void initialActivitySdk(Activity activity) {
        initAerServerSdk(activity);
    }

    /**
     * Reflection is used so there is no compile-time dependency on the plugin. It calls the static
     * initAarServer(Activity), and any exception is logged instead of being thrown to the caller.
     */
    private void initAerServerSdk(Activity activity) {
        // Initialize the AerServ plugin through reflection when it is on the classpath
        if (Reflection.classFound("com.mopub.mobileads.AerServPluginUtil")) {
            try {
                Class<?> TestClazz = Class.forName("com.mopub.mobileads.AerServPluginUtil");
                Reflection.MethodBuilder methodBuilder = new Reflection.MethodBuilder(TestClazz, "initAarServer")
                        .setStatic(TestClazz)
                        .addParam(Activity.class, activity);

                methodBuilder.execute();
            } catch (Exception e) {
                MoPubLog.e("Error init AerServer ", e);
            }
        } else {
            MoPubLog.e("AerServer not supported.");
        }
    }

    /**
     * Replaces any earlier registration, so only the most recent activity is tracked.
     */
    public void regsterActivity(Activity activity) {
        if (mActivityWeakReference != null) {
            mActivityWeakReference.clear();
        }
        mActivityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Clears the held reference only when it is the given activity.
     */
    public void unregisterActivity(Activity activity) {
        // Uses an identity check. For example, if A registers, then B registers, and then A is
        // unregistered, B stays current.
        if (mActivityWeakReference != null && mActivityWeakReference.get() == activity) {
            mActivityWeakReference.clear();
        }
    }

    /**
     * Returns null if no activity was registered, if it was unregistered, or if it has been
     * garbage collected.
     */
    public Activity getCurrentActivity() {
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

}
