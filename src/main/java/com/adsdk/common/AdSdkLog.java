package com.adsdk.common;

import android.util.Log;

/**
 * Verbose, debug and info output is emitted only while debug is enabled; warn, error and wtf
 * always reach logcat. Each message is prefixed with the caller's file and line.
 */
public final class AdSdkLog {
    private static final String TAG = "MavLog";
    private static AdSdkLog mInstance;

    /**
     * Volatile because it can be switched on from a background thread and read from any logging
     * thread; it starts out false.
     */
    private static volatile boolean mDebug;
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    public static final int DEFAULT_VALUE = 0;

    public synchronized static AdSdkLog getInstance() {
        if (mInstance == null) {
            mInstance = new AdSdkLog();
        }
        return mInstance;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static void enableDebug(boolean debug) {
        AdSdkLog.mDebug = debug;
    }

    public static void v() {
        if (mDebug) {
            Log.v(TAG, getCodeAddress());
        }
    }

    public static void v(String msg) {
        // An empty tag makes the logcat tag just "MavLog".
        v("", msg);
    }

    /**
     * Returns the first frame that is not native, not in Thread (getStackTrace itself) and not in
     * AdSdkLog, e.g. "[ Foo.java:42 ]". Returns null if there is none, which string concatenation
     * prints as "null".
     */
    private static String getCodeAddress() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(getInstance().getClass().getName())) {
                continue;
            }

            return "[ " + st.getFileName() + ":" + st.getLineNumber() + " ]";
        }

        return null;
    }

    public static int v(String tag, String msg) {
        return v(new Tag(tag), msg);
    }

    public static int i(String tag, String msg) {
        return i(new Tag(tag), msg);
    }

    public static int d(String tag, String msg) {
        return d(new Tag(tag), msg);
    }

    public static int w(String tag, String msg) {
        return w(new Tag(tag), msg);
    }

    public static int e(String tag, String msg) {
        return e(new Tag(tag), msg);
    }

    public static int wtf(String tag, String msg) {
        return wtf(new Tag(tag), msg);
    }

    public static int wtfStack(String tag, String msg) {
        return wtfStack(new Tag(tag), msg);
    }

    /**
     * The Throwable overloads with a String tag log only the message of tr, not its stack; a null
     * message prints the stack to stderr and substitutes placeholder text. Verbose, debug and info
     * still depend on debug being enabled.
     */
    public static int v(String tag, String msg, Throwable tr) {
        String excetpionMsg = tr.getMessage();

        if (excetpionMsg == null) {
            tr.printStackTrace();
            excetpionMsg = "no exception msg!";
        }

        return v(tag, getCodeAddress() + " Excetpion: " + excetpionMsg + " msg: " + msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        String excetpionMsg = tr.getMessage();

        if (excetpionMsg == null) {
            tr.printStackTrace();
            excetpionMsg = "no exception msg!";
        }

        return d(tag, getCodeAddress() + " Excetpion: " + excetpionMsg + " msg: " + msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        String excetpionMsg = tr.getMessage();

        if (excetpionMsg == null) {
            tr.printStackTrace();
            excetpionMsg = "no exception msg!";
        }

        return i(tag, getCodeAddress() + " Excetpion: " + excetpionMsg + " msg: " + msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        String excetpionMsg = tr.getMessage();

        if (excetpionMsg == null) {
            tr.printStackTrace();
            excetpionMsg = "no exception msg!";
        }

        return w(tag, getCodeAddress() + " Excetpion: " + excetpionMsg + " msg: " + msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        String excetpionMsg = tr.getMessage();

        if (excetpionMsg == null) {
            tr.printStackTrace();
            excetpionMsg = "no exception msg!";
        }

        return e(tag, getCodeAddress() + " Excetpion: " + excetpionMsg + " msg: " + msg);
    }

    public static int wtf(String tag, Throwable tr) {
        String excetpionMsg = tr.getMessage();

        if (excetpionMsg == null) {
            tr.printStackTrace();
            excetpionMsg = "no exception msg!";
        }

        return wtf(tag, getCodeAddress() + " Excetpion: " + excetpionMsg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        String excetpionMsg = tr.getMessage();

        if (excetpionMsg == null) {
            tr.printStackTrace();
            excetpionMsg = "no exception msg!";
        }

        return wtf(tag, getCodeAddress() + " Excetpion: " + excetpionMsg + " msg: " + msg);
    }

    /**
     * Queries the platform level for the raw tag, not the "MavLog"-prefixed tag the other methods
     * log under.
     */
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static int v(final Tag tag, String msg) {
        // Checked before the message is built, so the stack walk is skipped when output is off.
        if (!mDebug) {
            return DEFAULT_VALUE;
        }

        return Log.v(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int d(final Tag tag, String msg) {
        if (!mDebug) {
            return DEFAULT_VALUE;
        }

        return Log.d(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int i(final Tag tag, String msg) {
        if (!mDebug) {
            return DEFAULT_VALUE;
        }

        return Log.i(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int w(final Tag tag, String msg) {
        return Log.w(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int e(final Tag tag, String msg) {
        return Log.e(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int wtf(final Tag tag, String msg) {
        return Log.wtf(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int wtfStack(final Tag tag, String msg) {
        return Log.wtf(tag.toString(), getCodeAddress() + " - " + msg);
    }

    public static int v(final Tag tag, String msg, Throwable tr) {
        if (!mDebug) {
            return DEFAULT_VALUE;
        }
        return Log.v(tag.toString(), getCodeAddress() + " - " + msg, tr);
    }

    public static int i(final Tag tag, String msg, Throwable tr) {
        if (!mDebug) {
            return DEFAULT_VALUE;
        }
        return Log.i(tag.toString(), getCodeAddress() + " - " + msg, tr);
    }

    public static int d(final Tag tag, String msg, Throwable tr) {
        if (!mDebug) {
            return DEFAULT_VALUE;
        }
        return Log.d(tag.toString(), getCodeAddress() + " - " + msg, tr);
    }

    public static int w(final Tag tag, String msg, Throwable tr) {
        return Log.w(tag.toString(), getCodeAddress() + " - " + msg, tr);
    }

    public static int e(final Tag tag, String msg, Throwable tr) {
        return Log.e(tag.toString(), getCodeAddress() + " - " + msg, tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void printThreadStackTrace() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("-------------------------------------------------------------");

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // Start at -3 so the first three frames are skipped and the rest are numbered from 1; with
        // five frames only the last two print, as 1 and 2.
        int index = -3;// 去掉不关心的
        for (StackTraceElement stackTraceElement : stack) {
            if (++index > 0) {
                sb.append("\n");
                sb.append(index);
                sb.append("\t");
                sb.append(stackTraceElement);
            }
        }

        sb.append("\n");
        sb.append("-------------------------------------------------------------");

        // The string is built even when debug is off; only the output is gated.
        if (mDebug) {
            Log.v(TAG, sb.toString());
        }
    }

    public final static class Tag {

        final String mValue;

        public Tag(String tag) {
            mValue = tag;
        }

        @Override
        public String toString() {
            // Prefixed with "MavLog", so new Tag("Net") logs under "MavLogNet".
            return TAG + mValue;
        }
    }
}
