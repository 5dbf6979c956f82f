/*
 * Serves typed remote-config lookups through the Firebase helper and forwards the results to
 * listeners. Per-spec listeners, stored one per spec, get E_SPECIFIC callbacks. A lookup reports
 * the current value through onCacheSuccess, and the listener stays until an update success or
 * failure for that spec removes it. Listeners added with registerListener get E_ALL callbacks
 * whenever the Firebase side reports an event with a null spec, which means the whole config. A
 * successful whole-config update also makes the ad manager reload its config and broadcasts
 * ACTION_REMOTE_CONFIG_UPDATED.
 */
package com.adsdk.common.config;

import android.content.Context;
import android.content.Intent;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.common.AdSdkManager;

import java.util.HashMap;
import java.util.Map;

public class AdSdkConfigManager {

    public interface AdSdkConfigListener<T> {
        void onCacheSuccess(ConfigType type, String spec, T value);
        void onUpdateFailed(ConfigType type, String spec, AdSdkConfigErrorCode errorCode);
        void onUpdateSuccess(ConfigType type, String spec, T value);
    }

    public enum ConfigType {
        E_ALL,
        E_SPECIFIC,
    }

    /**
     * Global listeners, keyed by the listener's own hashCode as a string, so registering the same
     * object twice keeps one entry.
     */
    private final Map<String, AdSdkConfigListener> mConfigListenerMap = new HashMap<>();
    /**
     * Per-spec listeners, keyed by the spec's hashCode as a string; specs with equal hash codes
     * share one slot.
     */
    private final Map<String, AdSdkConfigListener> mSpecListenerMap = new HashMap<>();
    private FBConfigHelper mFBConfigHelper;

    public static final String ACTION_REMOTE_CONFIG_UPDATED = "f85b2c2b4fa456be9a511af5dcd8d807";

    /**
     * A new request for a spec replaces any listener still waiting on it, so only the latest
     * caller hears that spec's update.
     */
    private void addSpecListener(String spec, AdSdkConfigListener listener) {
        mSpecListenerMap.remove(String.valueOf(spec.hashCode()));
        mSpecListenerMap.put(String.valueOf(spec.hashCode()), listener);
    }

    private ConfigHelper getSupportedConfig(String spec) {
        if(mFBConfigHelper.isSupported(spec)) {
            return mFBConfigHelper;
        }

        return null;
    }

    /**
     * The listener is stored before the lookup so updateCacheValues and updateFailed can find it.
     * An unsupported spec fails at once with NO_RESULT and drops the listener. A null value sends
     * no cache callback and leaves the listener waiting for an update.
     */
    private void getTypeValue(String spec, ConfigHelper.RequestType requestType, AdSdkConfigListener listener) {
        ConfigHelper helper = getSupportedConfig(spec);
        addSpecListener(spec, listener);
        if(helper != null) {
            Object obj = helper.getValue(spec, requestType);
            updateCacheValues(spec, obj);
        } else {
            updateFailed(spec, AdSdkConfigErrorCode.NO_RESULT);
        }
    }

    /**
     * Leaves the listener registered so the later update result can still reach it.
     */
    private void updateCacheValues(String spec, Object value) {
        if(value != null) {
            AdSdkConfigListener listener = mSpecListenerMap.get(String.valueOf(spec.hashCode()));
            if(listener != null) {
                listener.onCacheSuccess(ConfigType.E_SPECIFIC, spec, value);
            }
        }
    }

    private void updateFailed(String spec, AdSdkConfigErrorCode errorCode) {
        AdSdkConfigListener listener = mSpecListenerMap.get(String.valueOf(spec.hashCode()));
        if(listener != null) {
            listener.onUpdateFailed(ConfigType.E_SPECIFIC, spec, errorCode);
            mSpecListenerMap.remove(String.valueOf(spec.hashCode()));
        }
    }

    private void updateSuccessValue(String spec, Object obj) {
        AdSdkConfigListener listener = mSpecListenerMap.get(String.valueOf(spec.hashCode()));
        if(listener != null) {
            listener.onUpdateSuccess(ConfigType.E_SPECIFIC, spec, obj);
            mSpecListenerMap.remove(String.valueOf(spec.hashCode()));
        }
    }


    /**
     * A null spec marks a whole-config event for the global listeners; a non-null spec goes to
     * that spec's listener.
     */
    public AdSdkConfigManager(Context context) {
        AdSdkFbRemoteConfig.FbConfigListener FBListener = new AdSdkFbRemoteConfig.FbConfigListener() {
            @Override
            public void onPreLoad(String spec, Object value) {
                if(spec == null) {
                    for(AdSdkConfigListener listener : mConfigListenerMap.values()) {
                        if(listener != null) {
                            listener.onCacheSuccess(ConfigType.E_ALL, null, null);
                        }
                    }
                } else {
                    updateCacheValues(spec, value);
                }
            }

            @Override
            public void onUpdateFailed(String spec, AdSdkConfigErrorCode errorCode) {
                if(spec == null) {
                    for(AdSdkConfigListener listener : mConfigListenerMap.values()) {
                        if(listener != null) {
                            listener.onUpdateFailed(ConfigType.E_ALL, null, errorCode);
                        }
                    }
                } else {
                    updateFailed(spec, errorCode);
                }
            }

            @Override
            public void onUpdateSuccess(String spec, Object value) {
                if(spec == null) {
                    for(AdSdkConfigListener listener : mConfigListenerMap.values()) {
                        if(listener != null) {
                            listener.onUpdateSuccess(ConfigType.E_ALL, null, null);
                        }
                    }

                    // Needs AdSdkManager to hold a context, since the broadcast is sent through
                    // it.
                    AdSdkAdManager.getInstance().updateAdConfig();

                    Intent intent = new Intent();
                    intent.setAction(AdSdkConfigManager.ACTION_REMOTE_CONFIG_UPDATED);
                    AdSdkManager.getInstance().getContext().sendBroadcast(intent);
                } else {
                    updateSuccessValue(spec, value);
                }
            }
        };

        mFBConfigHelper = new FBConfigHelper(FBListener);
    }

    /**
     * After this, waiting spec requests and global listeners get no further callbacks until they
     * are added again.
     */
    public void clean() {
        mConfigListenerMap.clear();
        mSpecListenerMap.clear();
    }

    /**
     * Each typed getter differs only in the RequestType passed to the helper; results arrive
     * through the listener, not as a return value.
     */
    public void getBoolean(String spec, AdSdkConfigListener listener) {
        getTypeValue(spec, ConfigHelper.RequestType.r_boolean, listener);
    }

    public void getByteArray(String spec, AdSdkConfigListener listener) {
        getTypeValue(spec, ConfigHelper.RequestType.r_byte, listener);
    }

    public void getDouble(String spec, AdSdkConfigListener listener) {
        getTypeValue(spec, ConfigHelper.RequestType.r_double, listener);
    }

    public void getLong(String spec, AdSdkConfigListener listener) {
        getTypeValue(spec, ConfigHelper.RequestType.r_long, listener);
    }

    public void getString(String spec, AdSdkConfigListener listener) {
        getTypeValue(spec, ConfigHelper.RequestType.r_string, listener);
    }

    public void getValue(String spec, AdSdkConfigListener listener) {
        getTypeValue(spec, ConfigHelper.RequestType.r_object, listener);
    }

    public void registerListener(AdSdkConfigListener listener) {
        mConfigListenerMap.put(String.valueOf(listener.hashCode()), listener);
    }

    /**
     * Matches by hashCode, so the caller must pass the same listener object it gave
     * registerListener.
     */
    public void unregister(AdSdkConfigListener listener) {
        mConfigListenerMap.remove(String.valueOf(listener.hashCode()));
    }

    public void updateConfig() {
        mFBConfigHelper.updateAllConfig();
    }

    public AdSdkConfigManager withExtras(Map<String, Object> extras) {
        return this;
    }

}
