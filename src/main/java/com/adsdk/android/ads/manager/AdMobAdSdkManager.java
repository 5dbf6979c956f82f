/*
 * Keeps one process-wide manager that starts the Google Mobile Ads SDK and tells waiting listeners
 * when it is ready. initialize stores the application context and answers at once if the SDK is
 * already started. Otherwise it queues the listener and first checks whether the SDK already
 * reports itself ready. Failing that, it calls MobileAds.initialize and drains the queue in the
 * callback. The volatile mSdkInitialed flag is shared between these paths and isSdkInitialed; the
 * debugger, consent and mute calls do nothing here.
 */
package com.adsdk.android.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.base.BaseAdManager;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

public class AdMobAdSdkManager implements BaseAdManager {
    private static final String TAG = "OxSDK";
    /**
     * getInstance uses double-checked locking, which relies on this field being volatile so
     * another thread does not see a half-built manager.
     */
    private static volatile AdMobAdSdkManager instance;

    private Context mContext;
    private boolean mDebugEnabled = false;
    private volatile boolean mSdkInitialed;
    private final OxSdkConfigurationImpl mSdkConfiguration = new OxSdkConfigurationImpl();

    /**
     * Listeners from every initialize call made before completion wait here; each is called once,
     * then the list is cleared.
     */
    private final ArrayList<OnSdkInitializationListener> mInitListeners = new ArrayList<>();

    private AdMobAdSdkManager() {
    }

    public static AdMobAdSdkManager getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (AdMobAdSdkManager.class) {
            if (null == instance) {
                instance = new AdMobAdSdkManager();
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();

        // The early return needs a listener: a call with a null listener after start-up goes
        // through the status check and MobileAds.initialize again.
        if (isSdkInitialed() && null != listener) {
            listener.onInitializationComplete();
            return;
        }
        Log.e(TAG, getSdkVersion() + " (AdMob) is initializing...");
        // Reset before the readiness check so isSdkInitialed reports false while this start-up is
        // in progress.
        mSdkInitialed = false;
        if (null != listener) {
            mInitListeners.add(listener);
        }
        // Any exception from the status lookup is swallowed, and the code falls through to
        // MobileAds.initialize below.
        try {
            // If the SDK was already started elsewhere, its status map holds a READY entry under
            // this key, and the listeners can be told without another initialize call. A missing
            // status, entry or state leaves initializationState null and falls through.
            InitializationStatus initStatus = MobileAds.getInitializationStatus();
            AdapterStatus adapterStatus = null;
            if (null != initStatus) {
                adapterStatus = initStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
            }
            AdapterStatus.State initializationState = null;
            if (null != adapterStatus) {
                initializationState = adapterStatus.getInitializationState();
            }
            if (AdapterStatus.State.READY == initializationState) {
                mSdkInitialed = true;
                Log.e(TAG, getSdkVersion() + " (AdMob) initialization completed.");
                for (OnSdkInitializationListener mInitListener : mInitListeners) {
                    mInitListener.onInitializationComplete();
                }
                mInitListeners.clear();
                return;
            }
        } catch (Exception ignored) {
        }

        // Passes the caller's context rather than mContext; the callback marks the SDK ready and
        // then notifies the queued listeners.
        MobileAds.initialize(context, initializationStatus -> {
            mSdkInitialed = true;
            Log.e(TAG, getSdkVersion() + " (AdMob) initialization completed.");

            // With debug on, logs each adapter's description, latency and state; entries with a
            // null status are skipped.
            if (mDebugEnabled) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (null != status) {
                        Log.d(TAG, String.format("Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                                adapterClass, status.getDescription(), status.getLatency(), status.getInitializationState()));
                    }
                }
            }

            for (OnSdkInitializationListener mInitListener : mInitListeners) {
                mInitListener.onInitializationComplete();
            }
            // Clearing keeps a later initialize from calling these listeners a second time.
            mInitListeners.clear();
        });

    }


    public Context getContext() {
        return mContext;
    }


    @Override
    public boolean isSdkInitialed() {
        return mSdkInitialed;
    }

    @Override
    public void enableDebug(boolean debugEnabled) {
        // Read only inside the initialize callback, so it affects adapter logging only if set
        // before that callback runs.
        mDebugEnabled = debugEnabled;
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        //Not support
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        //Not support
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return mSdkConfiguration;
    }

    @Override
    public void setMute(Context context, boolean mute) {
        //Not support
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // Nothing in this class sets the consent state, so the answer depends only on what the
        // configuration object holds.
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }
}
