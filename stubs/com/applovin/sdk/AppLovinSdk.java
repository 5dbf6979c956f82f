// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// initialization completes on the main thread, no ad service is reached, and the mediation
// debugger opens a plain stand-in screen (com.applovin.mediation.MaxDebuggerActivity).
package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxDebuggerActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class AppLovinSdk {
    private static final Object LOCK = new Object();
    /**
     * EEA countries, the UK and Switzerland.
     */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));
    private static AppLovinSdk sInstance;

    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();
    private volatile boolean mInitialized;
    private Context mContext;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new AppLovinSdk();
            }
            if (context != null) {
                sInstance.mContext = context.getApplicationContext();
            }
            return sInstance;
        }
    }

    public void setMediationProvider(String mediationProvider) {
    }

    /**
     * Completes on the main thread; the listener gets the configuration of the device's country.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.mInitialized = true;
            if (listener != null) {
                listener.onSdkInitialized(sdk.getConfiguration());
            }
        });
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    /**
     * The country is the device locale's. The consent dialog applies in the EEA, the UK and
     * Switzerland, and is unknown until the SDK is initialized or when the country is unknown.
     */
    public AppLovinSdkConfiguration getConfiguration() {
        final String country = Locale.getDefault().getCountry();
        final boolean initialized = mInitialized;
        return new AppLovinSdkConfiguration() {
            @Override
            public ConsentDialogState getConsentDialogState() {
                if (!initialized || country == null || country.isEmpty()) {
                    return ConsentDialogState.UNKNOWN;
                }
                return GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US))
                        ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
            }

            @Override
            public String getCountryCode() {
                return country;
            }
        };
    }

    /**
     * Opens the stand-in debugger screen, in a new task since the context kept is the application.
     */
    public void showMediationDebugger() {
        mContext.startActivity(new Intent(mContext, MaxDebuggerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
