// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (firebase-auth, not served): no Firebase
// project here, so no credential signs in (the app's own server sign-in is what works). A phone credential
// fails as the real one does for a verification id it never issued; signOut has nobody to sign out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseAuth {

    private static final Map<FirebaseApp, FirebaseAuth> INSTANCES = new WeakHashMap<>();

    private FirebaseAuth() {
    }

    /** Throws IllegalStateException before FirebaseApp.initializeApp. */
    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app);
            if (auth == null) {
                auth = new FirebaseAuth();
                INSTANCES.put(app, auth);
            }
            return auth;
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            String verificationId = ((PhoneAuthCredential) credential).verificationId;
            if (verificationId == null || verificationId.isEmpty()) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_MISSING_VERIFICATION_ID",
                        "The phone auth credential was created with an empty verification ID."));
            }
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid."));
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired."));
    }

    public void signOut() {
    }
}
