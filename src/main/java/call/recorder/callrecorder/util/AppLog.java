/*
 * Gates logcat output behind static flags under a shared "CRA" tag, or a caller-given tag for
 * logError. setLogLevel must run before any output appears, because every flag starts false.
 */
package call.recorder.callrecorder.util;

import android.util.Log;

public class AppLog {
	
	/**
	 * Only 0 or 5 are set by setLogLevel; the public fields could be set to other values directly.
	 */
	public static int logLevel = 0;
	public static boolean verboseEnabled = false;
	public static boolean debugEnabled = false;
	public static boolean infoEnabled = false;
	public static boolean warnEnabled = false;
	public static boolean errorEnabled = false;
	
	public static void setLogLevel(boolean _isDebug) {
		// Debug gives level 5, which turns on all five flags (5 > 4 … 5 > 0); otherwise level 0
		// turns all of them off.
		logLevel = _isDebug ? 5 : 0;
		verboseEnabled = logLevel > 4;
		debugEnabled = logLevel > 3;
		infoEnabled = logLevel > 2;
		warnEnabled = logLevel > 1;
		errorEnabled = logLevel > 0;
	}

	/**
	 * print the debug info
	 */
	public static void logDebug(String debugMsg) {
		if (debugEnabled) {
			String tag = "CRA";
			// A null message is logged as an empty string under the fixed tag.
			if (debugMsg == null) {
				debugMsg = "";
			}
			Log.d(tag, debugMsg);
		}
	}

	public static void logError(String tag, String errorMsg) {
		if (errorEnabled) {
			// Unlike the other two methods, the tag here comes from the caller.
			if (errorMsg == null) {
				errorMsg = "";
			}
			Log.e(tag, errorMsg);
		}
	}

	/**
     * print the error info
     *
     * @param errorMsg
     *            error Msg
     */
    public static void logErrorMessage(String errorMsg) {
		if (errorEnabled) {
			String tag = "CRA";
			if (errorMsg == null) {
				errorMsg = "";
			}
			Log.e(tag, errorMsg);
		}
    }
}
