/*
 * Sends analytics events to Firebase Analytics, always through the application context of the
 * context passed in. The two-argument form logs with no parameters, and the Map form first copies
 * its entries into a Bundle. Every overload ends in the private Firebase call, which prints and
 * swallows exceptions.
 */
package com.adsdk.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class EventLogger {

    public static void logEvent(Context context, String event) {
        // Passes a null Bundle, so the event is logged with no parameters.
        logEvent(context.getApplicationContext(), event, (Bundle) null);
    }

    public static void logEvent(Context context, String event, Bundle bundle) {
        logFirebaseEvent(context.getApplicationContext(), event, bundle);
    }

    /**
     * Map form of the Bundle overload: each entry becomes a String parameter of the event.
     */
    public static void logEvent(Context context, String event, Map<String, String> params) {
        // An empty map gives an empty Bundle, and a null map throws here before anything is
        // logged.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        logEvent(context, event, bundle);
    }

    private static void logFirebaseEvent(Context context, String event, Bundle bundle) {
        // Exceptions from getting the instance or from logging are printed and do not reach the
        // caller.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
