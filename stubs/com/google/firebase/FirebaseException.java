// Stand-in for Firebase's com.google.firebase.FirebaseException (firebase-common, not served): the base of
// Firebase's exceptions.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
