// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Tells the dispatcher the job is done; a job that asks for it is run again. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (!needsReschedule && !job.isRecurring()) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            final String tag = extras.getString(EXTRA_TAG);
            extras.remove(EXTRA_TAG);
            JobParameters params = new Job.Builder()
                    .setService(getClass())
                    .setTag(tag)
                    .setExtras(extras)
                    .build();
            boolean moreWork = onStartJob(params);
            if (!moreWork) {
                jobFinished(params, false);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
