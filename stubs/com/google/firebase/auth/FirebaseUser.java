// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser (firebase-auth, not served): a signed-in
// user. None can sign in here (see FirebaseAuth), so there is no implementation.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getPhoneNumber();
}
