// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    boolean isRecurring();

    boolean shouldReplaceCurrent();

    Bundle getExtras();
}
