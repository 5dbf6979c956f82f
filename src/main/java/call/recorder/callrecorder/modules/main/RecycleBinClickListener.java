/*
 * The recycle bin row of the menu panel opens RecycleBinActivity through the local start helper,
 * with no extras and no analytics event.
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.view.View;

import call.recorder.callrecorder.modules.settings.RecycleBinActivity;

import com.safedk.android.utils.Logger;

class RecycleBinClickListener implements View.OnClickListener {
    RecycleBinClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        logAndStartActivity(activity, new Intent(activity, RecycleBinActivity.class));
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void logAndStartActivity(MainActivity host, Intent intent) {
        // The message is a fixed string naming MainActivity.startActivity; it is written before
        // the null check, so every call is logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        host.startActivity(intent);
    }

    final MainActivity activity;
}
