// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled.
package com.firebase.jobdispatcher;

public class JobTrigger {

    /** A window for running the job; the job runs right away here. */
    public static final class ExecutionWindowTrigger extends JobTrigger {

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
        }
    }
}
