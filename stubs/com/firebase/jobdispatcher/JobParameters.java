// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getService();

    String getTag();

    JobTrigger getTrigger();

    int getLifetime();

    boolean isRecurring();

    boolean shouldReplaceCurrent();

    RetryStrategy getRetryStrategy();

    Bundle getExtras();
}
