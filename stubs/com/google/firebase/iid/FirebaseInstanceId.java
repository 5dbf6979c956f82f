// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid, removed and not served):
// no messaging service here, so there is never a registration token.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

public class FirebaseInstanceId {

    private FirebaseInstanceId() {
    }

    /** Throws IllegalStateException before FirebaseApp.initializeApp. */
    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        return new FirebaseInstanceId();
    }

    /** The token, or null while there is none: always null here. */
    public String getToken() {
        return null;
    }
}
