// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled. A job is never retried here.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
