/*
 * Counts visible activities through application lifecycle callbacks to detect when the app comes
 * to the foreground (a session start) and when its last tracked activity stops (a session end).
 * The counter, session flag, pending end delay, waiting flag, total session count and first
 * session start time are all kept in MmkvPrefs under app.session keys rather than in fields. On
 * each session start, the number unlock screen is shown when app locking is on and a password is
 * stored. InitActivity and PopupWindowActivity are ignored on both start and stop, so they neither
 * open nor close a session.
 */
package call.recorder.callrecorder.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.applock.AppNumberUnlockActivity;
import call.recorder.callrecorder.modules.main.PopupWindowActivity;

public class SessionTracker {
    private static volatile SessionTracker instance = null;

    private SessionTracker() {

    }

    /**
     * Uses double-checked locking. The volatile field makes the constructed instance visible to
     * other threads once it is assigned.
     */
    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Call this with the application before tracked activities start. It resets the persisted
     * counter and flags so that values left by an earlier process are not taken as open activities
     * or an open session.
     */
    public void registerSessionTracking(final Application app) {
        setActivityCounter(0);
        setSessionStarted(false);
        setEventEndDelay(-1L);
        setWaitingEnd(false);

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(final Activity activity) {
                if (activity instanceof InitActivity) {
                    return;
                }
                if (activity instanceof PopupWindowActivity) {
                    return;
                }
                // A start during a delayed end cancels that end: the posted runnable sees the
                // cleared flag and does nothing.
                if (isWaitingEnd()) {
                    setWaitingEnd(false);
                }

                int old = getActivityCounter();
                setActivityCounter(old + 1);

                // A new session begins only on the 0-to-1 transition when no session is still
                // open. For example, if A stops with a pending delayed end and B starts within the
                // delay, old is 0 but the session is still started, so nothing is counted and no
                // unlock screen appears.
                if (old == 0 && !isSessionStarted()) {
                    setSessionStarted(true);
                    setTotalSessionCount(getTotalSessionCount() + 1);
                    // Set only on the first session ever, since any later stored value is already
                    // positive.
                    if (getFirstSessionStartTime() <= 0) {
                        setFirstSessionStartTime(System.currentTimeMillis());
                    }
                    onSessionStart(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(final Activity activity) {
                if (activity instanceof InitActivity) {
                    return;
                }
                if (activity instanceof PopupWindowActivity) {
                    return;
                }
                // Clamped at zero so that a stop with no matching counted start cannot drive the
                // counter negative.
                int nvalue = getActivityCounter() - 1;
                if (nvalue < 0) {
                    nvalue = 0;
                }
                setActivityCounter(nvalue);
                if (nvalue == 0) {
                    final long delay = getEventEndDelay();
                    // With no positive end delay, the session ends as soon as the last tracked
                    // activity stops.
                    if (delay <= 0) {
                        if (isSessionStarted()) {
                            //end session
                            endSession();
                        }
                    } else {
                        // The stored delay is used up here and reset to -1, so only this one stop
                        // is deferred; later stops end the session at once unless a new delay is
                        // stored.
                        setEventEndDelay(-1);
                        setWaitingEnd(true);
                        // new Handler() binds to the calling thread's Looper, which is the main
                        // thread for lifecycle callbacks, so the check runs there after delay
                        // milliseconds.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isWaitingEnd()) {
                                    if (isSessionStarted()) {
                                        //end session
                                        endSession();
                                    }
                                }
                            }
                        }, delay);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }


    private void onSessionStart(final Activity activity) {
        showUnlockIfNeeded(activity);
    }

    /**
     * Skipped when the starting activity is the unlock screen itself, so that screen is not
     * launched over itself. Failures while reading or casting the stored values are caught and
     * printed.
     */
    private void showUnlockIfNeeded(final Activity activity) {
        if (!(activity instanceof AppNumberUnlockActivity)) {
            try {
                String password = (String) PreferenceStore.getValue(activity, "password", "");
                boolean isLockApp = (Boolean) PreferenceStore.getValue(activity, "is_lock_app", false);
                if (isLockApp) {
                    if (!TextUtils.isEmpty(password)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // The application context only supplies the package for the
                                // explicit intent. Because the intent is started from the
                                // activity, no new-task flag is needed.
                                intent.setClass(CallRecorderApplication.getInstance(), AppNumberUnlockActivity.class);
                                activity.startActivity(intent);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each accessor reads or writes one MmkvPrefs key. Their defaults (false, 0, -1, false, 0, 0)
     * are the values seen before anything is stored.
     */
    private static void setSessionStarted(boolean start) {
        MmkvPrefs.put("app.session.started", start);
    }

    private static boolean isSessionStarted() {
        return MmkvPrefs.get("app.session.started", false);
    }

    private static void setActivityCounter(int index) {
        MmkvPrefs.put("app.session.activity.counter", index);
    }

    private static int getActivityCounter() {
        return MmkvPrefs.get("app.session.activity.counter", 0);
    }

    private static void setEventEndDelay(long delay) {
        MmkvPrefs.put("app.session.event.end.delay", delay);
    }

    private static long getEventEndDelay() {
        return MmkvPrefs.get("app.session.event.end.delay", -1L);
    }

    private static void setWaitingEnd(boolean waiting) {
        MmkvPrefs.put("app.session.wait_end", waiting);
    }

    private static boolean isWaitingEnd() {
        return MmkvPrefs.get("app.session.wait_end", false);
    }

    private static void setTotalSessionCount(int total) {
        MmkvPrefs.put("app.session.total_session_count", total);
    }

    private static int getTotalSessionCount() {
        return MmkvPrefs.get("app.session.total_session_count", 0);
    }

    private static void setFirstSessionStartTime(long time) {
        MmkvPrefs.put("app.session.first_session_start_time", time);
    }

    private static long getFirstSessionStartTime() {
        return MmkvPrefs.get("app.session.first_session_start_time", 0L);
    }

    /**
     * Ending only clears the started flag. The counter is already 0 here, and the total and
     * first-start values are kept.
     */
    private static void endSession() {
        setSessionStarted(false);
    }
}
