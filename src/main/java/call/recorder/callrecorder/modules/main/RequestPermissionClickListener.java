package call.recorder.callrecorder.modules.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class RequestPermissionClickListener implements View.OnClickListener {
    RequestPermissionClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Dismisses first, then makes the same requestRecordPermissions() call as the in-app grant
        // button.
        activity.requestRecordPermissions();
    }

    final MainActivity activity;
    final AlertDialog dialog;
}
