// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// facts about the app, read from its package.
package com.mopub.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ClientMetadata {
    private static volatile ClientMetadata sInstance;

    private final String mAppName;

    private ClientMetadata(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info != null ? packageManager.getApplicationLabel(info) : null;
        mAppName = label != null ? label.toString() : null;
    }

    /**
     * Null until created with a context (MoPub creates it when it starts).
     */
    public static ClientMetadata getInstance() {
        return sInstance;
    }

    public static ClientMetadata getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ClientMetadata.class) {
                if (sInstance == null) {
                    sInstance = new ClientMetadata(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public String getAppName() {
        return mAppName;
    }
}
