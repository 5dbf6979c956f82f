// Stand-in for the remote code loader SDK's missing com.solberen.bidder.ErrorReporter, which ClassLoaderManager calls.
package com.solberen.bidder;

import android.util.Log;

import java.util.Map;

/**
 * Reports the loader's errors; here they go to the log only, nowhere else.
 */
class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    static void report(Throwable error, String where) {
        report(error, where, null);
    }

    static void report(Throwable error, String where, Map<String, String> params) {
        Log.w(TAG, where + (params != null ? " " + params : ""), error);
    }
}
