// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, removed and not
// served): the service told of token refreshes; no token ever refreshes here, so onTokenRefresh is never
// called by this stand-in.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
