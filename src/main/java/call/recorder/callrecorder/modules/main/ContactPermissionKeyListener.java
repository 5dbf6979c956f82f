/*
 * Logs a contacts refusal when Back is released on the contacts sheet; returning false lets the
 * dialog still handle Back.
 */
package call.recorder.callrecorder.modules.main;

import android.content.DialogInterface;
import android.view.KeyEvent;

import call.recorder.callrecorder.util.AnalyticsLogger;

class ContactPermissionKeyListener implements DialogInterface.OnKeyListener {
    ContactPermissionKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Action 1 is ACTION_UP and key 4 is KEYCODE_BACK, so one press logs only once.
        if (event.getAction() == 1 && keyCode == 4) {
            AnalyticsLogger.logEvent(activity.getApplicationContext(), "permission_contact_refuse");
        }

        return false;
    }

    final MainActivity activity;
}
