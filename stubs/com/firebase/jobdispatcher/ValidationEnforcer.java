// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled.
package com.firebase.jobdispatcher;

public final class ValidationEnforcer {

    private ValidationEnforcer() {
    }

    public static final class ValidationException extends RuntimeException {
        public ValidationException(String message) {
            super(message);
        }
    }
}
