/*
 * Handles the open-settings button of the battery tips dialog. It dismisses the dialog, which
 * makes MainActivity call startRecordServiceOnce(), and opens the app details settings. It then
 * starts the background-start guide over that page.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import call.recorder.callrecorder.modules.guide.StartInBackgroundActivity;
import call.recorder.callrecorder.util.DurationFormatter;

class OpenSettingsDialogListener implements View.OnClickListener {
    OpenSettingsDialogListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        DurationFormatter.openAppDetailSettings(activity);
        // The overlay over that page shows which switches to turn on there.
        StartInBackgroundActivity.startInBackground(activity);
    }

    final MainActivity activity;
    final AlertDialog dialog;
}
