// Stand-in for the remote code loader SDK's missing com.solberen.bidder.DeviceInfo, which ClassLoaderManager calls.
package com.solberen.bidder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Random;

/**
 * Facts about the device that the loader sends with its request.
 */
class DeviceInfo {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
    /** One id per process run. */
    private static final long SESSION_ID = Math.abs(new Random().nextLong());

    static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    static long getSessionId() {
        return SESSION_ID;
    }

    /**
     * The app's package info; null when it cannot be read.
     */
    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The screen size in pixels, as "widthxheight".
     */
    static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
