// Stand-in for Play services' com.google.android.gms.common.api.ApiException (play-services-base, not served):
// the failure of a Play services call, e.g. GoogleSignIn.getSignedInAccountFromIntent without a result.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }

    public Status getStatus() {
        return mStatus;
    }
}
