package call.recorder.callrecorder.commons.security;

import android.util.Log;

import call.recorder.callrecorder.util.AppLog;

/**
 * A tagged logger for the commons classes. It logs only at the levels that AppLog has turned on.
 */
public class AppLogger {

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger getLogger(String tag) {
        return new AppLogger(tag);
    }

    public void verbose(String message) {
        if (AppLog.verboseEnabled) {
            Log.v(tag, message == null ? "" : message);
        }
    }

    public void debug(String message) {
        if (AppLog.debugEnabled) {
            Log.d(tag, message == null ? "" : message);
        }
    }

    public void info(String message) {
        if (AppLog.infoEnabled) {
            Log.i(tag, message == null ? "" : message);
        }
    }

    public void error(String message) {
        AppLog.logError(tag, message);
    }

    public void logException(String message, Throwable throwable) {
        if (AppLog.errorEnabled) {
            Log.e(tag, message == null ? "" : message, throwable);
        }
    }
}
