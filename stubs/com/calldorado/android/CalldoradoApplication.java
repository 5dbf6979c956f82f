// Stand-in for the caller-ID SDK's missing service locator com.calldorado.android.CalldoradoApplication
// (also called as c.CalldoradoServices, internal.CalldoradoServices and core.AppServices): one
// instance per process holding the SDK's configuration, caches and call state.
package com.calldorado.android;

import android.content.Context;

import c.UserProfileService;

import com.calldorado.android.ad.AdConfig;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.data.CachingModule;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

public class CalldoradoApplication {

    /** Host of the SDK's traffic server; the debug screens switch it between staging and production. */
    public static String serverUrl = "https://traffic.sdk.example";

    private static CalldoradoApplication instance;

    private final Context context;
    private final ClientConfig clientConfig;
    private final CallInfo callInfo = new CallInfo();
    private AdConfig adConfig;
    private CachingModule cachingModule;
    private FirebaseJobDispatcher jobDispatcher;
    private UserProfileService userProfileService;
    private String advertisingId;

    private CalldoradoApplication(Context context) {
        this.context = context;
        this.clientConfig = new ClientConfig(context);
    }

    public static synchronized CalldoradoApplication getInstance(Context context) {
        if (instance == null) {
            instance = new CalldoradoApplication(context.getApplicationContext());
        }
        return instance;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public synchronized AdConfig getAdConfig() {
        if (adConfig == null) {
            adConfig = new AdConfig(context);
        }
        return adConfig;
    }

    public synchronized CachingModule getCachingModule() {
        if (cachingModule == null) {
            cachingModule = new CachingModule(context);
        }
        return cachingModule;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public synchronized FirebaseJobDispatcher getJobDispatcher() {
        if (jobDispatcher == null) {
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return jobDispatcher;
    }

    public synchronized UserProfileService getUserProfileService() {
        if (userProfileService == null) {
            userProfileService = new UserProfileService(context);
        }
        return userProfileService;
    }

    /** The client's own view for the caller window's action row; this app has none. */
    public CalldoradoCustomView getPrimaryCustomView() {
        return null;
    }

    /** The client's own view shown above the caller window's card; this app has none. */
    public CalldoradoCustomView getSecondaryCustomView() {
        return null;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /** Whether the opt-in loading screen covers the whole screen rather than showing as an overlay. */
    public boolean useFullLoadingScreen() {
        return clientConfig.isFullLoadingScreen();
    }
}
