// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// the SDK entry point. Starting it sets up the app metadata and the consent manager and reports
// the end of the start on the main thread; MoPub's own servers are not reached.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static volatile boolean sSdkInitialized;
    private static volatile PersonalInfoManager sPersonalInfoManager;

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     final SdkInitializationListener listener) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(sdkConfiguration);
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sSdkInitialized) {
                    ClientMetadata.getInstance(appContext);
                    sPersonalInfoManager = new PersonalInfoManager(appContext);
                    sSdkInitialized = true;
                    MoPubLog.d("MoPub SDK initialized.");
                }
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return sSdkInitialized;
    }

    /**
     * Null until the SDK has been started.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    /**
     * Drops the SDK state; a new start is needed afterwards.
     */
    public static void destroy() {
        sSdkInitialized = false;
        sPersonalInfoManager = null;
    }
}
