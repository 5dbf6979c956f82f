// Stand-in for Firebase Auth's com.google.firebase.auth.AuthResult (firebase-auth, not served): the result
// of a sign-in. None succeeds here (see FirebaseAuth).
package com.google.firebase.auth;

public interface AuthResult {
}
