// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (facebook-core, not served): no
// Facebook service here; each event is written to the log (tag "AppEventsLogger") and goes nowhere else.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", "Event: " + eventName + (parameters != null ? ", parameters: " + parameters : ""));
    }
}
