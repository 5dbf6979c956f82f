package call.recorder.callrecorder.commons.views.dialpad;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import call.recorder.automatic.acr.R;
import me.drakeet.support.toast.ToastCompat;

/**
 * Places a call from a call intent (ACTION_CALL with a tel: uri).
 */
public class CallLauncher {
    private static final String TAG = "CallLauncher";

    /**
     * Starts the call. Without the CALL_PHONE permission the number goes to the system dialer
     * (ACTION_DIAL) instead; when no app takes the intent a toast says so.
     */
    public static void launch(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        Intent callIntent = new Intent(intent);
        if (Intent.ACTION_CALL.equals(callIntent.getAction())
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            callIntent.setAction(Intent.ACTION_DIAL);
        }
        try {
            activity.startActivity(callIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "No activity to place the call: " + e);
            ToastCompat.makeText(activity, activity.getString(R.string.text_call_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
