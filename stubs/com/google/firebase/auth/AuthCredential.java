// Stand-in for Firebase Auth's com.google.firebase.auth.AuthCredential (firebase-auth, not served): what
// FirebaseAuth.signInWithCredential takes.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }

    public abstract String getProvider();
}
