// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// initialization completes on the main thread with the SDK reported ready; no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static volatile InitializationStatus sInitializationStatus;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final AdapterStatus ready = new AdapterStatus() {
                @Override
                public State getInitializationState() {
                    return State.READY;
                }

                @Override
                public String getDescription() {
                    return "";
                }

                @Override
                public int getLatency() {
                    return 0;
                }
            };
            final Map<String, AdapterStatus> statusMap =
                    Collections.singletonMap("com.google.android.gms.ads.MobileAds", ready);
            sInitializationStatus = () -> statusMap;
            if (listener != null) {
                listener.onInitializationComplete(sInitializationStatus);
            }
        });
    }

    /** The older starts (SDK 19 and before), with no listener. */
    public static void initialize(Context context) {
        initialize(context, (OnInitializationCompleteListener) null);
    }

    public static void initialize(Context context, String applicationCode) {
        initialize(context, (OnInitializationCompleteListener) null);
    }

    /**
     * Null until initialization has completed.
     */
    public static InitializationStatus getInitializationStatus() {
        return sInitializationStatus;
    }
}
