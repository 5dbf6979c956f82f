/*
 * Keeps one process-wide manager that starts the AppLovin SDK with the MAX mediation provider and
 * reports completion to queued listeners. initialize stores the application context and applies
 * verbose logging if debug was enabled earlier. It answers at once when the SDK is already
 * started; otherwise it queues the listener and calls AppLovinSdk.initializeSdk. The callback
 * marks the SDK ready, copies the consent dialog state into the shared configuration object and
 * drains the queue. The remaining methods pass straight through to AppLovin settings and privacy
 * calls.
 */
package com.adsdk.android.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.base.BaseAdManager;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;

public class MaxAdSdkManager implements BaseAdManager {
    private static final String TAG = "OxSDK";
    private static volatile MaxAdSdkManager instance;
    private Context mContext;
    private boolean mDebugEnabled = false;
    private volatile boolean mSdkInitialed;
    private final OxSdkConfigurationImpl mSdkConfiguration = new OxSdkConfigurationImpl();

    /**
     * Holds listeners from calls made before the SDK finished; the initialize callback calls each
     * once and clears the list.
     */
    private final ArrayList<OnSdkInitializationListener> mInitListeners = new ArrayList<>();

    private MaxAdSdkManager() {
    }

    public static MaxAdSdkManager getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (MaxAdSdkManager.class) {
            if (null == instance) {
                instance = new MaxAdSdkManager();
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        mContext = context.getApplicationContext();
        // Only turns verbose logging on; a false flag leaves the AppLovin setting as it is.
        if (mDebugEnabled) {
            AppLovinSdk.getInstance(mContext).getSettings().setVerboseLogging(true);
        }

        // With a null listener, an SDK that is already started is initialized again rather than
        // skipped.
        if (isSdkInitialed() && null != listener) {
            listener.onInitializationComplete();
            return;
        }
        Log.e(TAG, getSdkVersion() + " (MAX) is initializing...");
        mSdkInitialed = false;
        if (null != listener) {
            mInitListeners.add(listener);
        }
        // Set before initializeSdk so the SDK starts as a MAX mediation client.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, configuration -> {
            mSdkInitialed = true;
            Log.e(TAG, getSdkVersion() + " (MAX) initialization completed.");

            // Maps AppLovin's consent state onto the SDK's own enum. Any value other than APPLIES
            // or DOES_NOT_APPLY becomes UNKNOWN, so shouldShowConsentDialog is true only for
            // APPLIES.
            AppLovinSdkConfiguration.ConsentDialogState dialogState = configuration.getConsentDialogState();

            if (dialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.APPLIES);
            } else if (dialogState == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
            } else {
                mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.UNKNOWN);
            }

            for (OnSdkInitializationListener mInitListener : mInitListeners) {
                mInitListener.onInitializationComplete();
            }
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
        mDebugEnabled = debugEnabled;
        // Uses the context stored by initialize; before that, initialize applies the stored value.
        if (null != mContext) {
            AppLovinSdk.getInstance(mContext).getSettings().setVerboseLogging(debugEnabled);
        }
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        // Uses the given activity, not the stored application context.
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return mSdkConfiguration;
    }

    @Override
    public void setMute(Context context, boolean mute) {
        // Acts on the AppLovin instance for the given context rather than mContext.
        AppLovinSdk.getInstance(context).getSettings().setMuted(mute);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }
}
