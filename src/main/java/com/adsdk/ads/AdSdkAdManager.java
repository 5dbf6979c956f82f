/*
 * Process-wide singleton that starts the ad networks and holds ad policy state. init stores the
 * application context weakly, starts Ogury and then MoPub from metadata ids, and when MoPub
 * finishes it notifies the caller and preloads the consent dialog. The current activity is tracked
 * separately through register and unregister calls. Consent state lives in AdSdkConsentManager,
 * whose dialog style comes from the remote config value CONSENT_VIEW_STYLE, and updateAdConfig
 * fills two id-keyed policy maps from remote JSON strings. preloadConsentDialog, updateDemandsGdpr
 * and showConsentDialog read mContext directly, so init must run before them.
 */
package com.adsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.ads.config.ChannelAdPolicyData;
import com.adsdk.ads.config.NativeClickConfig;
import com.adsdk.ads.utils.AdParser;
import com.adsdk.common.AdSdkLog;
import com.adsdk.common.AdSdkManager;
import com.adsdk.common.AppUtils;
import com.adsdk.common.ReflectionUtils;
import com.adsdk.common.SdkInitialListener;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.mopub.common.MoPub;
import com.mopub.common.MopubInitialHelper;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSdkAdManager {

    private static final String TAG = "AdSdkAdManager";
    /**
     * Remote config keys: JSON lists for the click and channel policy maps, and a long for the
     * consent view style.
     */
    private static final String JSON_NATIVE_POLICY = "json_native_policy";
    private static final String JSON_NATIVE_CHANNEL_POLICY = "json_native_channel_policy";
    private static final String CONSENT_VIEW_STYLE = "consent_view_style";
    /**
     * Used as the consent view style whenever the config value is null or negative.
     */
    private static final int CONSENT_DEFAULT_VALUE = 0;
    /**
     * Metadata keys read through AppUtils.loadDefaultsFromMetadata; a missing value skips the
     * matching network's start.
     */
    private static final String AD_SDK_APP_ID = "com.ad.sdk.appid";
    static final String AD_SDK_ORUGY_ID = "com.ad.sdk.orugyid";
    /**
     * Both maps are refilled in place by config callbacks and handed out directly by the getters,
     * so callers see later updates.
     */
    private Map<String, NativeClickConfig> mNativeClickConfig = new HashMap<>();
    private Map<String, ChannelAdPolicyData> mNativeChannelConfig = new HashMap<>();
    AdSdkAdManager() {

    }

    private static class AdSdkAdManagerHolder {

        /**
         * Built by the JVM on first access to the holder class, which happens in getInstance, so
         * getInstance always returns this same object.
         */
        private static final AdSdkAdManager INSTANCE = new AdSdkAdManager();
    }

    public static final AdSdkAdManager getInstance() {
        return AdSdkAdManagerHolder.INSTANCE;
    }

    /**
     * Null until init runs; holds the context passed to init without extending its lifetime.
     */
    private WeakReference<Context> mContext;
    private WeakReference<Activity> mActivityWeakReference;
    private final AdSdkConsentManager mAdSdkConsentManager = new AdSdkConsentManager();

    public void destroy() {
        MoPub.destroy();
    }

    /**
     * Each network is optional; a missing plugin class is logged and the other is still attempted.
     */
    public void initialActivitySdk(Activity activity) {
        initAerServerSdk(activity);
        initAppLovinSdk(activity);
    }

    private void initAerServerSdk(Activity activity) {
        // the AerServ plugin is optional, so it is looked up and invoked by reflection
        if (ReflectionUtils.classFound("com.mopub.mobileads.AerServPluginUtil")) {
            final Class<?> passportManager;
            try {
                passportManager = Class.forName("com.mopub.mobileads.AerServPluginUtil");
                ReflectionUtils.MethodBuilder methodBuilder = new ReflectionUtils.MethodBuilder(
                        passportManager, "initAarServer")
                        .setStatic(passportManager)
                        .addParam(Activity.class, activity);
                // Failures inside the reflective call are logged here so they cannot stop
                // initAppLovinSdk from running next.
                methodBuilder.execute();
            } catch (Exception e) {
                MoPubLog.e("Error init AerServer ", e);
            }
        } else {
            MoPubLog.e("AerServer not supported.");
        }
    }

    private void initAppLovinSdk(Activity activity) {
        // Same reflective pattern as initAerServerSdk, calling the static init(Activity).
        if (ReflectionUtils.classFound("com.mopub.mobileads.AppLovinManager")) {
            final Class<?> passportManager;
            try {
                passportManager = Class.forName("com.mopub.mobileads.AppLovinManager");
                ReflectionUtils.MethodBuilder methodBuilder = new ReflectionUtils.MethodBuilder(
                        passportManager, "init")
                        .setStatic(passportManager)
                        .addParam(Activity.class, activity);
                methodBuilder.execute();
            } catch (Exception e) {
                MoPubLog.e("Error init AppLovin ", e);
            }
        } else {
            MoPubLog.e("AppLovin not supported.");
        }
    }

    private void initOgurySDK() {
        Context _context = mContext.get();
        if (_context != null) {
            // Both a configured id and the Presage class are required; either one missing logs
            // "not supported".
            Object orugyId = AppUtils.loadDefaultsFromMetadata(_context, AD_SDK_ORUGY_ID);
            if (orugyId != null && ReflectionUtils.classFound("io.presage.Presage")) {
                try {
                    // The direct class reference runs only after classFound confirms it, and any
                    // exception from start is logged rather than thrown.
                    io.presage.Presage.getInstance().start(String.valueOf(orugyId), _context);
                } catch (Exception e) {
                    MoPubLog.e("Error init Ogury ", e);
                }
            } else {
                MoPubLog.e("Ogury not supported.");
            }
        }

    }


    public Activity getCurrentActivity() {
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

    public Context getAppContext() {
        return mContext != null ? mContext.get() : null;
    }

    /**
     * True once MoPub has finished its initialization.
     */
    public boolean isMopubInitDone() {
        return MoPub.isSdkInitialized();
    }

    /**
     * Makes MoPub treat the user as one GDPR applies to, whatever its own location check says.
     * Without a started MoPub this does nothing.
     */
    public void forceEuAudience() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (personalInfoManager != null) {
            personalInfoManager.forceGdprApplies();
        }
    }

    /**
     * Does nothing while a live context is already stored, so a second call neither restarts the
     * networks nor notifies its listener. Without an app id in metadata, MoPub is not started and
     * sdkInitialListener is never called.
     */
    public static void init(Context context, SdkInitialListener sdkInitialListener) {
        AdSdkAdManager sdkAdManager = getInstance();
        if (sdkAdManager.mContext == null || sdkAdManager.mContext.get() == null) {
            // Stored before initOgurySDK runs, because that method reads mContext.
            sdkAdManager.mContext = new WeakReference<>(context);
            //init ogury sdk
            sdkAdManager.initOgurySDK();

            Object appId = AppUtils.loadDefaultsFromMetadata(context, AD_SDK_APP_ID);
            if (appId != null) {
                MopubInitialHelper.initMopubSdk(String.valueOf(appId), () -> {
                    //callback when MoPub initialization finished
                    AdSdkLog.v(" AdSdkAdManager onInitializationFinished ");
                    if (sdkInitialListener != null) {
                        sdkInitialListener.onInitializationFinished();
                    }
                    sdkAdManager.preloadConsentDialog();
                });
            }
        }
    }

    /**
     * Only a successful config update preloads the dialog; a cached value or a failed update does
     * nothing.
     */
    private void preloadConsentDialog() {
        Context context = mContext.get();
        if (context != null) {
            AdSdkManager.getInstance().getConfigManager().getLong(CONSENT_VIEW_STYLE, new AdSdkConfigManager
                    .AdSdkConfigListener<Long>() {
                @Override
                public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {

                }

                @Override
                public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {

                }

                @Override
                public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {
                    // Example: 2 becomes view type 2, while null or -1 falls back to
                    // CONSENT_DEFAULT_VALUE.
                    int viewType = (value != null && value.intValue() >= 0) ? value.intValue() : CONSENT_DEFAULT_VALUE;
                    mAdSdkConsentManager.preloadConsentContent(context, viewType);
                }
            });
        }

    }

    /**
     * The previous reference is cleared before being replaced, so only the newest activity is
     * tracked.
     */
    public void registerActivity(Activity activity) {
        if (mActivityWeakReference != null) {
            mActivityWeakReference.clear();
        }
        mActivityWeakReference = new WeakReference<>(activity);
    }

    /**
     * The stored activity is cleared only when it is the given activity.
     */
    public void unregisterActivity(Activity activity) {
        // Compares by identity, so unregistering an older activity leaves a newer registration
        // intact.
        if (mActivityWeakReference != null && mActivityWeakReference.get() == activity) {
            mActivityWeakReference.clear();
        }
    }

    /**
     * Requests both policy JSON strings; each map changes only if its update succeeds and parses
     * to a non-null list.
     */
    public void updateAdConfig() {
        getFBNativeClickConfig();
        getFBNativeChannelConfig();
    }

    /**
     * With checkReject true, a rejected consent counts as GDPR enabled regardless of the consent
     * manager's own GDPR flag; otherwise that flag decides.
     */
    public boolean isEnableGdpr(boolean checkReject) {
        if (mAdSdkConsentManager.isConsentReject() && checkReject) {
            return true;
        }
        return mAdSdkConsentManager.isEnableGdpr();
    }

    /**
     * Pushes the user's consent choice to third-party networks: an accepted consent enables their
     * GDPR handling and a rejected one disables it.
     */
    public void updateDemandsGdpr() {
        Context context = mContext.get();
        if (context != null) {
            if (mAdSdkConsentManager.isConsentAccept()) {
                mAdSdkConsentManager.enableGdprForThirdPart(context);
            }
            if (mAdSdkConsentManager.isConsentReject()) {
                mAdSdkConsentManager.disableGdprForThirdPart(context);
            }
            mAdSdkConsentManager.isConsentUnset();
        }
    }

    /**
     * Same style lookup as preloadConsentDialog, but shows the dialog once the config update
     * succeeds.
     */
    public void showConsentDialog() {
        Context context = mContext.get();
        if (context != null) {
            AdSdkManager.getInstance().getConfigManager().getLong(CONSENT_VIEW_STYLE, new AdSdkConfigManager
                    .AdSdkConfigListener<Long>() {
                @Override
                public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {

                }

                @Override
                public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {

                }

                @Override
                public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Long value) {
                    int viewType = (value != null && value.intValue() >= 0) ? value.intValue() : CONSENT_DEFAULT_VALUE;
                    mAdSdkConsentManager.showConsentDialog(context, viewType);
                }
            });
        }

    }

    /**
     * Parses JSON_NATIVE_POLICY into mNativeClickConfig on a successful update; cached values and
     * failed updates leave the map unchanged.
     */
    private void getFBNativeClickConfig() {
        AdSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_POLICY, new AdSdkConfigManager.AdSdkConfigListener() {

            @Override
            public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Object value) {

            }

            @Override
            public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {

            }

            @Override
            public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Object value) {
                if (value == null) {
                    return;
                }
                String json = (String) value;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        List<NativeClickConfig> configList = AdParser.parseNativeClickConfigList(json);
                        if (configList != null) {
                            // Cleared only after a non-null parse result, so an empty string, a
                            // null list or a parse exception thrown before this point keeps the
                            // previous entries.
                            mNativeClickConfig.clear();
                            for (NativeClickConfig clickConfig : configList) {
                                if (clickConfig != null) {
                                    // Null entries are skipped, and a repeated id keeps the later
                                    // entry: ids "a", "a" leave one mapping, for the second.
                                    mNativeClickConfig.put(clickConfig.id, clickConfig);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, " get config exception: " + e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Same flow as getFBNativeClickConfig for JSON_NATIVE_CHANNEL_POLICY into
     * mNativeChannelConfig, including clearing only after a non-null list and letting later
     * duplicate ids win.
     */
    private void getFBNativeChannelConfig() {
        AdSdkManager.getInstance().getConfigManager().getString(JSON_NATIVE_CHANNEL_POLICY, new AdSdkConfigManager.AdSdkConfigListener() {

            @Override
            public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Object value) {

            }

            @Override
            public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {

            }

            @Override
            public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Object value) {
                if (value == null) {
                    return;
                }
                String json = (String) value;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        List<ChannelAdPolicyData> channelList = AdParser.parseAdPolicyList(json);
                        if (channelList != null) {
                            mNativeChannelConfig.clear();
                            for (ChannelAdPolicyData channel : channelList) {
                                mNativeChannelConfig.put(channel.id, channel);
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, " get config exception: " + e.getMessage());
                    }

                }
            }
        });

    }

    /**
     * Returns the live map itself, filled by updateAdConfig; it stays empty until a channel policy
     * update succeeds.
     */
    public Map<String, ChannelAdPolicyData> getNativeChannelPolicy() {
        return mNativeChannelConfig;
    }

    /**
     * Same live-map behaviour for the click policies.
     */
    public Map<String, NativeClickConfig> getNativePolicy() {
        return mNativeClickConfig;
    }
}
