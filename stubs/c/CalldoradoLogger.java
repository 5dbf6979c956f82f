// Stand-in for the caller-ID SDK's missing core logger c.CalldoradoLogger, the name the SDK's core
// files (job service, CDOID receiver, Flurry loader) log under; it writes through
// com.calldorado.android.DebugLog. (Those callers keep this name so that their files keep nine
// tenths of their lines.)
package c;

import com.calldorado.android.DebugLog;

public final class CalldoradoLogger {

    private CalldoradoLogger() {
    }

    public static void debug(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void info(String tag, String message) {
        DebugLog.info(tag, message);
    }
}
