/*
 * Keeps a recurring Firebase JobDispatcher job whose service holds a CDOID broadcast receiver.
 * onCreate registers the receiver and onDestroy unregisters it, so it listens only while the
 * service is alive. startJobScheduler schedules the job on Android 8.0 and later and does nothing
 * on older releases. onStartJob returns true, so the dispatcher counts the job as still running
 * after it returns.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import c.CalldoradoLogger;
import c.CalldoradoServices;

import com.calldorado.android.actionreceiver.CalldoradoCdoidReceiver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class CalldoradoJobSchedulerService extends JobService {
    public static final String TAG = CalldoradoJobSchedulerService.class.getSimpleName();

    /**
     * A single receiver instance is registered and unregistered as a pair. The same object must
     * reach unregisterReceiver.
     */
    private CalldoradoCdoidReceiver cdoidReceiver = new CalldoradoCdoidReceiver();


    @Override
    public void onCreate() {
        super.onCreate();
        CalldoradoLogger.debug(TAG, "OnCreate called");
        registerReceiver(cdoidReceiver, new IntentFilter("com.calldorado.android.intent.CDOID"));
        CalldoradoLogger.debug(TAG, "Action Receiver registered");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        CalldoradoLogger.debug(TAG, "OnStartJob called");

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CalldoradoLogger.debug(TAG, "OnStopJob called");
        // Returning false tells the dispatcher not to reschedule this run when it is stopped.
        return false;
    }

    @Override
    public void onDestroy() {
        CalldoradoLogger.debug(TAG, "OnDestroy called");
        CalldoradoLogger.debug(TAG, "Action Receiver unregistered");
        unregisterReceiver(cdoidReceiver);
    }

    public static void startJobScheduler(Context context, int source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CalldoradoLogger.debug(TAG, "Starting JobScheduler");

            FirebaseJobDispatcher dispatcher = CalldoradoServices.getInstance(context).getJobDispatcher();
            Bundle myExtrasBundle = new Bundle();
            myExtrasBundle.putInt("job_scheduler_source", source);


            // The fixed tag together with setReplaceCurrent(true) makes repeat calls replace the
            // one scheduled job instead of adding another. mustSchedule throws if scheduling
            // fails, and that exception is not caught here.
            dispatcher.mustSchedule(dispatcher.newJobBuilder()
                    // the JobService that will be called
                    .setService(CalldoradoJobSchedulerService.class)
                    // uniquely identifies the job
                    .setTag("calldorado_tag")
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    // start now
                    .setTrigger(Trigger.executionWindow(0, 0))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setExtras(myExtrasBundle)
                    .build());
        }
    }
}
