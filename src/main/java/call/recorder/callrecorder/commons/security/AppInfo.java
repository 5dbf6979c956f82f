package call.recorder.callrecorder.commons.security;

import android.os.Build;

/**
 * What the feedback texts say about the system the app runs on.
 */
public class AppInfo {

    private AppInfo() {
    }

    /** The Android release, e.g. "10". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
