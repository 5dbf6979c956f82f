/*
 * Starts or stops three third-party SDKs according to a ClientConfig. Each init method first
 * checks that the SDK is enabled and that its conditions are among the accepted ones, using
 * DisplayUtils.areConditionsAccepted. Mars Media and Tutela also need API level 17 or later. When
 * the checks pass, P3 is initialized and its services are switched on, Mars Media gets the
 * application context and a key, and Tutela is initialized behind a receiver that later passes it
 * the advertising ID. When they fail, P3's services are switched off or Tutela's running service
 * is stopped; if neither is running, the failed conditions are logged.
 */
package com.calldorado.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import common.InsightConfig;
import common.KeyStream;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.mobknowsdk.sdk.MobKnowSdk;
import com.p3group.insight.InsightCore;
import com.tutelatechnologies.c1o.sdk.framework.TutelaSDKFactory;

/**
 * Holds one context and config for its whole life. The three init methods share no state except
 * tutelaReceiver, so they can be called in any order.
 */
public class ThirdPartyLibraries {

    private static final String TAG = "ThirdPartyLibraries";

    /**
     * SDK initialization uses the application context, but Tutela receiver registration and the
     * service checks use this context as given.
     */
    private final Context context;
    private ClientConfig config;

    public ThirdPartyLibraries(Context context, ClientConfig config) {
        this.context = context;
        this.config = config;
    }

    public final void initP3() {
        if (config.isP3Enabled() && DisplayUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getP3Conditions())) {
            try {
                InsightCore.init(context.getApplicationContext(), InsightConfig.INIT_VALUE);
                DebugLog.log(TAG, "P3 GUID: " + InsightCore.getGUID());
                // The services are switched on only when initialization reports success. Each
                // getter is checked first, so a service that is already on is left as it is.
                if (InsightCore.isInitialized()) {
                    DebugLog.log(TAG, "P3 is initialized!");
                    if (!InsightCore.getConnectivityTestEnabled()) {
                        InsightCore.setConnectivityTestEnabled(true);
                    }
                    if (!InsightCore.getCoverageMapperServiceEnabled()) {
                        InsightCore.setCoverageMapperServiceEnabled(true);
                    }
                    if (!InsightCore.getVoiceServiceEnabled()) {
                        InsightCore.setVoiceServiceEnabled(true);
                    }
                    if (!InsightCore.getAppUsageServiceEnabled()) {
                        InsightCore.setAppUsageServiceEnabled(true);
                    }
                    if (!InsightCore.getTrafficAnalyzerEnabled()) {
                        InsightCore.setTrafficAnalyzerEnabled(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Acts only on an instance that is already running: it turns all five services off but
            // does not undo initialization. If P3 was never started, the method only logs why.
            if (InsightCore.isInitialized()) {
                InsightCore.setConnectivityTestEnabled(false);
                InsightCore.setCoverageMapperServiceEnabled(false);
                InsightCore.setVoiceServiceEnabled(false);
                InsightCore.setAppUsageServiceEnabled(false);
                InsightCore.setTrafficAnalyzerEnabled(false);
                DebugLog.log(TAG, "Deactivating P3");
            } else {
                DebugLog.logError(TAG, "P3 not initialized. Here are the conditions: isP3Enabled = "+config.isP3Enabled()+", conditionsAccepted = "+DisplayUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getP3Conditions())+", P3 isInitialized = "+InsightCore.isInitialized());
            }
        }
    }

    public final void initMarsMedia() {
        // Any single failing check skips setup. For example, a device on API 16 with Mars Media
        // enabled and accepted still logs the conditions and returns.
        if ((!(config.isMarsMediaEnabled()) || !(DisplayUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getMarsMediaConditions()))) || !(Build.VERSION.SDK_INT >= 17)) {
            DebugLog.logError(TAG, "Mars Media not initialized. Here are the conditions: isMarsMediaEnabled = "+config.isMarsMediaEnabled()+", conditionsAccepted = "+DisplayUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getMarsMediaConditions())+", Build SDK "+Build.VERSION.SDK_INT+"");
            return;
        }

        DebugLog.log(TAG, "Mars Media is initialized!");
        MobKnowSdk.setApp(context.getApplicationContext(), "true");
        MobKnowSdk.setKey(decryptString("", "", (char) 32127, "").intern());
    }

    /**
     * Listens for Tutela's deployment-key broadcast, which reports whether initialization
     * succeeded. It unregisters itself after its first delivery, so it handles one result per
     * registration.
     */
    private final BroadcastReceiver tutelaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context ctx, Intent intent) {
            try {
                if (intent.getBooleanExtra("tutelaSdkDeploymentKeyStatusExtra", false)) {
                    DebugLog.log(TAG, "Tutela SDK successfully initialized. Setting ID");
                    // If no advertising ID is cached yet, it is fetched asynchronously and stored
                    // in the application before Tutela receives it. Otherwise the cached ID is
                    // passed on straight away.
                    if (CalldoradoApplication.getInstance(ctx).getAdvertisingId() == null) {
                        new AdvertisingIdTask(ctx, new AdvertisingIdTask.Callback() {
                            @Override
                            public void onAdvertisingId(String id) {
                                CalldoradoApplication.getInstance(ctx).setAdvertisingId(id);
                                if (ctx != null) {
                                    TutelaSDKFactory.getTheSDK().setAaid(id, ctx);
                                }
                            }
                        }).execute();
                    } else {
                        TutelaSDKFactory.getTheSDK().setAaid(CalldoradoApplication.getInstance(ctx).getAdvertisingId(), ctx.getApplicationContext());
                    }
                } else {
                    DebugLog.log(TAG, "Tutela SDK not successfully initialized.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed after the try/catch, so the receiver is unregistered even when the success or
            // failure handling throws.
            TutelaSDKFactory.getTheSDK().unRegisterReceiver(ctx, tutelaReceiver);
        }
    };

    public final void initTutela() {

        if (config.isTutelaEnabled() && DisplayUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getTutelaConditions())) {
            if (Build.VERSION.SDK_INT >= 17) {
                // The receiver is registered before initializeWithApiKey so that the broadcast
                // sent after initialization has a listener.
                IntentFilter tutelaB = new IntentFilter("tutelaSdkDeploymentKeyBroadcast");
                TutelaSDKFactory.getTheSDK().registerReceiver(context, tutelaReceiver, tutelaB);
                try {
                    TutelaSDKFactory.getTheSDK().initializeWithApiKey(decryptString("", "", (char) 1308, "").intern(), context.getApplicationContext());
                    DebugLog.log(TAG, "Tutela is initialized!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Because of this return, the stop and log path below runs only when Tutela is
                // disabled, its conditions are not accepted, or the API level is below 17.
                return;
            }
        }
        if (TutelaSDKFactory.getTheSDK().isTutelaServiceActive(context)) {
            DebugLog.log(TAG, "Tutela stopped!");
            TutelaSDKFactory.getTheSDK().stopTutelaService(context);
        } else {
            DebugLog.logError(TAG, "Tutela not initialized. Here are the conditions: isTutelaEnabled = "+config.isTutelaEnabled()+", conditionsAccepted = "+DisplayUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getTutelaConditions())+", Build SDK "+Build.VERSION.SDK_INT+"");
        }
    }

    /**
     * These three static values are XORed into every character that decryptString produces.
     */
    private static char xorKeyChar = (char) 59143;
    private static int xorKeyInt;
    private static long xorKeyLong;


    // Decodes an obfuscated string literal.
    private static String decryptString(String hash, String k1, char k2, String k3) {
        // Takes one character of hash per output character. The first char of the k1 copy is XORed
        // with k2, and KeyStream.advance then updates the key arrays before each character. The
        // data char is XORed with k1Arr[(index + 3) % 4] and the static keys, so index 0 uses
        // k1Arr[3], index 1 uses k1Arr[0], and so on.
        char[] k = k3.toCharArray();
        char[] k4 = k1.toCharArray();
        char[] data = hash.toCharArray();
        char[] k1Arr = k4.clone();
        char[] k3Arr = k.clone();
        k1Arr[0] = (char) (k1Arr[0] ^ k2);

        k3Arr[2] = (char) (k3Arr[2] + 0);

        char[] resultChars = new char[data.length];

        for (int index = 0; index < data.length; index++) {
            KeyStream.advance(k1Arr, k3Arr, index);
            resultChars[index] = (char) ((char) ((char) (data[index] ^ (char) k1Arr[(index + 3) % 4]) ^ (char) xorKeyLong) ^ (char) xorKeyInt ^ (char) xorKeyChar);
        }

        String result = new String(resultChars);
        return result;
    }
}
