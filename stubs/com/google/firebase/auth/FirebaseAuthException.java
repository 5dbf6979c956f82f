// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuthException (firebase-auth, not served): an
// Auth failure with its error code (e.g. "ERROR_INVALID_VERIFICATION_ID").
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
