package com.adsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Small app-level helpers of the SDK: manifest meta-data lookup and the start of the current day.
 */
public class AppUtils {

    /**
     * The value stored under key in the application's manifest meta-data, as the manifest typed it
     * (String, Integer, Boolean, ...), or null when there is none.
     */
    public static Object loadDefaultsFromMetadata(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Midnight of the current day in the device's time zone, in epoch milliseconds.
     */
    public static long getStartTimeInMillisOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
