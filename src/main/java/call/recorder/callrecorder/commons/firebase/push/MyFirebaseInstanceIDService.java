/*
 * Receives Firebase token-refresh callbacks, reads the current Instance ID token, logs that a
 * refresh happened without logging the token itself, and hands the token to sendTokenToServer.
 */
package call.recorder.callrecorder.commons.firebase.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FBInstanceIDService", "Refreshed token");

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
    }

}
