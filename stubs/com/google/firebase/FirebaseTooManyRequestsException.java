// Stand-in for Firebase's com.google.firebase.FirebaseTooManyRequestsException (firebase-common, not served):
// requests refused for their number.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
