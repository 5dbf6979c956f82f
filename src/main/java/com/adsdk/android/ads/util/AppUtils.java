package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    /**
     * The label of the host app, or null when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = info.loadLabel(context.getPackageManager());
            return label != null ? label.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
