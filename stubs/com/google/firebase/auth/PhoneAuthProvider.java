// Stand-in for Firebase Auth's com.google.firebase.auth.PhoneAuthProvider (firebase-auth, not served): phone
// number verification can't be had here, so verifyPhoneNumber reports onVerificationFailed with a
// FirebaseException on the main thread (no code is ever sent).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private PhoneAuthProvider() {
    }

    /** Throws IllegalStateException before FirebaseApp.initializeApp, like FirebaseAuth.getInstance(). */
    public static PhoneAuthProvider getInstance() {
        FirebaseAuth.getInstance();
        return new PhoneAuthProvider();
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onVerificationFailed(new FirebaseException(
                        "Phone number verification is not available in this build (no Firebase project)."));
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }

    /** Lets a code be sent again; only Firebase makes one (never, here). */
    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
