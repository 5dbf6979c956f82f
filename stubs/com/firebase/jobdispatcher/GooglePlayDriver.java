// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GooglePlayDriver implements Driver {

    private final Context context;
    private final Map<String, Job> scheduled = new LinkedHashMap<>();

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized int schedule(Job job) {
        if (scheduled.containsKey(job.getTag()) && !job.shouldReplaceCurrent()) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        scheduled.put(job.getTag(), job);
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setClass(context, job.getServiceClass());
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        if (job.getExtras() != null) {
            intent.putExtras(job.getExtras());
        }
        return context.startService(intent) != null
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
    }

    @Override
    public synchronized int cancel(String tag) {
        return scheduled.remove(tag) != null ? FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS
                : FirebaseJobDispatcher.CANCEL_RESULT_UNKNOWN_ERROR;
    }

    @Override
    public synchronized int cancelAll() {
        scheduled.clear();
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
