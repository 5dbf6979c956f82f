// Stand-in for the remote code loader SDK's missing com.solberen.bidder.Logger, which ClassLoaderManager calls.
package com.solberen.bidder;

import android.util.Log;

/**
 * The loader's log, written to android.util.Log under the given tag.
 */
class Logger {
    private final String mTag;

    Logger(String tag) {
        mTag = tag;
    }

    void warn(String message) {
        Log.w(mTag, message);
    }
}
