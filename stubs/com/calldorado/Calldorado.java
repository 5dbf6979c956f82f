// Stand-in for the caller-ID SDK's missing entry point com.calldorado.Calldorado. initialize starts
// the SDK for its host app: without a network it opens the opt-in loading screen (which retries);
// otherwise it marks the SDK initialized, schedules its keep-alive job, applies the third-party
// data-SDK switches, starts the ad service and preloads the aftercall interstitial, and opens the
// opt-in screens when the user's opt-in is still missing. The SDK's server registration is not
// rebuilt.
package com.calldorado;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoJobSchedulerService;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.interstitial.InterstitialManager;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.EEALoadingActivity;
import com.calldorado.util.DisplayUtils;
import com.calldorado.util.ThirdPartyLibraries;

public final class Calldorado {

    private static final String TAG = "Calldorado";

    /** Placement tag of the interstitial shown when the aftercall screen opens. */
    public static final String AFTERCALL_ENTER_INTERSTITIAL = "aftercall_enter_interstitial";

    private Calldorado() {
    }

    public static void initialize(Context context, Bundle options) {
        if (context == null) {
            DebugLog.warn(TAG, "initialize without a context");
            return;
        }
        CalldoradoPermissionHandler.setLaunchContext(context);
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        if (config.isSdkInitialized()) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            DebugLog.log(TAG, "no network, showing the loading screen");
            if (config.isOptInRequired() && !config.isOptInLoadingState()) {
                config.setOptInLoadingState(true);
                startOptIn(context);
            }
            return;
        }
        config.setSdkInitialized(true);
        CalldoradoJobSchedulerService.startJobScheduler(context, 0);
        ThirdPartyLibraries libraries = new ThirdPartyLibraries(context, config);
        libraries.initP3();
        libraries.initMarsMedia();
        libraries.initTutela();
        context.startService(new Intent(context, AdLoadingService.class));
        InterstitialManager.getInstance(context).getSerialLoaders().start(AFTERCALL_ENTER_INTERSTITIAL);
        if (config.isOptInRequired() && !config.isOptInCompleted()) {
            startOptIn(context);
        }
    }

    private static void startOptIn(Context context) {
        Intent intent = new Intent(context, EEALoadingActivity.class);
        intent.putExtra("from", TAG);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
