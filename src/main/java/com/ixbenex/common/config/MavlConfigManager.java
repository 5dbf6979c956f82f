/*
 * Routes typed config lookups to a local or a remote helper and reports each result to a listener
 * stored under the config key's hash code. A fetch call registers the caller's listener as the
 * pending request for its key, then uses findHelper, which checks the local helper first. If a
 * helper has the key and returns a non-null value, the listener gets onUpdate at once. If neither
 * helper has the key, it gets onError with NO_RESULT at once. Later helper callbacks that carry a
 * key deliver onSuccess or onError once and then drop the pending listener. Remote callbacks with
 * a null key go to every listener added through addListener as E_ALL events.
 */
package com.ixbenex.common.config;

import android.content.Context;

import com.ixbenex.ads.AdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple class for performing configs. For instance:
 *
 * config.fetchLong(key, new MavlConfigManager.ConfigListener<Long>()
 * {
 *       onSuccess(ConfigType type, String key, Long result) {...}
 *       onUpdate(ConfigType type, String key, Long result) {...}
 *       onError(ConfigType type, String key, MavlConfigErrorCode code) {...}
 * });
 */


public class MavlConfigManager {
    /**
     * Config type
     */
    public static enum ConfigType{
        E_ALL,  //update all config or update global config
        E_SPECIFIC  //update specified config
    }
    /**
     * Callbacks of a config request.
     */
    public static interface ConfigListener<T>
    {
        public abstract void onSuccess(ConfigType type, String key, T result);

        public abstract void onUpdate(ConfigType type, String key, T result);

        public abstract void onError(ConfigType type, String key, MavlConfigErrorCode code);
    }

    private RemoteConfigHelper remoteHelper;
    private LocalConfigHelper localHelper;
    /**
     * Global listeners, keyed by the String form of each listener's hashCode. Only key-less E_ALL
     * events from the remote helper reach them.
     */
    private final Map<String, ConfigListener> listeners = new HashMap<String, ConfigListener>();
    /**
     * Holds one listener per key, stored under String.valueOf(key.hashCode()). Any non-null key
     * string works, and a null key would throw when hashed.
     */
    private final Map<String , ConfigListener> pendingRequests = new HashMap<String , ConfigListener>();

    /**
     * Creates the config manager.
     * @param context App Context.
     */
    public MavlConfigManager(Context context)
    {
        // From the remote helper, a null key means the event concerns the whole config and is sent
        // to every global listener. A non-null key is sent to that key's pending listener.
        ConfigStore.ConfigCallback callback = new ConfigStore.ConfigCallback()
        {

            public void onSuccess(String key, Object value) {
                if (null == key) {

                    for (ConfigListener lis : listeners.values()) {
                        if (null != lis) {
                            lis.onSuccess(ConfigType.E_ALL, null, null);
                        }
                    }

                    // On a whole-config success, the AdManager singleton is notified after the
                    // global listeners, each time one arrives.
                    AdManager.getInstance().onConfigLoaded();
                } else {
                    dispatchSuccess(key, value);
                }
            }

            public void onUpdate(String key, Object value)
            {
                if(key == null){
                    for(ConfigListener lis : listeners.values()){
                        if(null != lis){
                            lis.onUpdate(ConfigType.E_ALL, null, null);
                        }
                    }
                }else {
                    // A keyed remote update goes through notifySuccess, which calls onUpdate and
                    // keeps the pending listener registered, unlike a keyed success or error.
                    notifySuccess(key, value);
                }
            }

            public void onError(String key, MavlConfigErrorCode code)
            {
                if(null == key){
                    for(ConfigListener lis : listeners.values()){
                        if(null != lis){
                            lis.onError(ConfigType.E_ALL, null, code);
                        }
                    }
                }else {
                    dispatchError(key, code);
                }
            }
        };
        remoteHelper = new RemoteConfigHelper(callback);

        // Local helper results go straight to the keyed one-shot dispatch. There is no E_ALL
        // branch here, so a null key would throw inside dispatchSuccess or dispatchError.
        LocalConfigHelper.LocalConfigCallback callback2 = new LocalConfigHelper.LocalConfigCallback() {
            @Override
            public void onSuccess(String key, Object value) {
                dispatchSuccess(key, value);
            }

            @Override
            public void onError(String key, MavlConfigErrorCode code) {
                dispatchError(key, code);
            }
        };
        localHelper = new LocalConfigHelper(callback2);
    }

    /**
     * Retrieve config from the local or the remote helper
     * @param key              The key for desired value.
     * @param resultType       The get result type.
     * @param listener         The call back.
     */
    private void requestConfig(String key, ConfigHelper.RequestType resultType, ConfigListener listener)
    {
        ConfigHelper helper = findHelper(key);

        // The listener must be registered before the lookup result is delivered, because
        // notifySuccess and dispatchError find the listener in pendingRequests.
        registerPending(key, listener);
        if (helper != null)
        {
            // A null value delivers nothing now. Either way the listener stays pending for a later
            // keyed callback from the helper.
            notifySuccess(key, helper.getValue(key, resultType));
        } else {
            dispatchError(key, MavlConfigErrorCode.NO_RESULT);
        }
    }

    public void fetchString(String key, ConfigListener listener){
        requestConfig(key, ConfigHelper.RequestType.r_string, listener);
    }
    public void fetchLong(String key, ConfigListener listener){
        requestConfig(key, ConfigHelper.RequestType.r_long, listener);
    }
    public void fetchBoolean(String key, ConfigListener listener){
        requestConfig(key, ConfigHelper.RequestType.r_boolean, listener);
    }


    /**
     * Delivers onUpdate without removing the listener, so the same request can still receive a
     * final onSuccess or onError.
     */
    private void notifySuccess(String key, Object value) {
        if (value != null) {
            ConfigListener callback = pendingRequests.get(String.valueOf(key.hashCode()));
            if (callback != null) {
                callback.onUpdate(ConfigType.E_SPECIFIC, key, value);
            }
        }
    }

    /**
     * One-shot delivery: the listener is called with the value, which may be null, and then
     * removed, so a repeat callback for the key finds nothing.
     */
    private void dispatchSuccess(String key, Object value) {
        ConfigListener callback = pendingRequests.get(String.valueOf(key.hashCode()));
        if (callback != null) {
            callback.onSuccess(ConfigType.E_SPECIFIC, key, value);
            pendingRequests.remove(String.valueOf(key.hashCode()));
        }
    }

    /**
     * Same one-shot rule as dispatchSuccess, but for errors.
     */
    private void dispatchError(String key, MavlConfigErrorCode error) {
        ConfigListener callback2 = pendingRequests.get(String.valueOf(key.hashCode()));
        if (callback2 != null) {
            callback2.onError(ConfigType.E_SPECIFIC, key, error);
            pendingRequests.remove(String.valueOf(key.hashCode()));
        }
    }


    /**
     * Keeps track of the listener for the key. It will be invoked in all situations, error and success.
     * @param key              The key for desired value.
     * @param callback         The call back.
     */
    private void registerPending(String key, ConfigListener callback)
    {
        // A new request for a key replaces the earlier listener, so only the latest caller
        // receives results for that key.
        pendingRequests.remove(String.valueOf(key.hashCode()));
        pendingRequests.put(String.valueOf(key.hashCode()), callback);
    }

    public void addListener(ConfigListener callback) {
        // Keyed by the listener's hashCode, so adding the same listener twice leaves one entry.
        // Removal needs the same object, or one with an equal hashCode.
        listeners.put(String.valueOf(callback.hashCode()), callback);
    }

    public void removeListener(ConfigListener callback) {
        listeners.remove(String.valueOf(callback.hashCode()));
    }

    /**
     * Clearing also drops the pending requests, so fetches still waiting on keyed callbacks will
     * never hear back.
     */
    public void clearListeners() {
        listeners.clear();
        pendingRequests.clear();
    }

    /**
     * Refreshes the remote config.
     */
    public void refresh()
    {
        remoteHelper.refresh();
    }


    private ConfigHelper findHelper(String key) {
        ConfigHelper helper = null;
        // When both helpers know a key, the local helper wins.
        if (localHelper.hasKey(key)) {
            helper = localHelper;
        } else if (remoteHelper.hasKey(key)) {
            helper = remoteHelper;
        }

        return helper;
    }
}
