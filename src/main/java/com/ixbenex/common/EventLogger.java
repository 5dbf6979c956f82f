package com.ixbenex.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    public static void logEvent(Context context, String event) {
        logEvent(context.getApplicationContext(), event, null);
    }

    /**
     * Both overloads hand the analytics call the application context; a null bundle logs the event
     * with no parameters.
     */
    public static void logEvent(Context context, String event, Bundle bundle) {
        logFirebaseEvent(context.getApplicationContext(), event, bundle);
    }

    /**
     * Any failure inside analytics is printed and swallowed, so logging an event never throws to
     * the caller.
     */
    private static void logFirebaseEvent(Context context, String event, Bundle bundle) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
