/*
 * Forwards named analytics events, with optional parameters, to Firebase Analytics and to the
 * Facebook app-events logger. The two-argument logEvent delegates to the three-argument one, which
 * sends the event to Firebase first and then to Facebook. Each sender catches its own exceptions,
 * so a failure in one never stops the other or reaches the caller.
 */
package call.recorder.callrecorder.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    private static Tracker tracker;

    /** log Event */
    public static void logEvent(Context context, String eventName) {
        // Passes a null Bundle, which logFacebookEvent turns into the parameterless logEvent
        // overload.
        logEvent(context.getApplicationContext(), eventName, null);
    }

    public static void logEvent(Context context, String eventName, Bundle params) {
        Context appContext = context.getApplicationContext();

        // Both calls get the application context, so no Activity is held by the SDK singletons.
        logFirebaseEvent(appContext, eventName, params);

        logFacebookEvent(appContext, eventName, params);
    }

    /** log FireBase Event */
    public static void logFirebaseEvent(Context context, String eventName, Bundle params) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName, params);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** log Facebook Event */
    public static void logFacebookEvent(Context context, final String eventName, Bundle params) {
        try {
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
            // A null Bundle picks the Facebook overload without parameters instead of passing null
            // through.
            if (params != null) {
                appEventsLogger.logEvent(eventName, params);
            } else {
                appEventsLogger.logEvent(eventName);
            }
        } catch (Exception ex) {
            Log.e(AnalyticsLogger.class.getSimpleName(), "Exception happens during add FB Event.");
        }
    }
}
