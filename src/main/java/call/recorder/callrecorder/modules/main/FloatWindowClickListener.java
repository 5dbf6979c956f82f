package call.recorder.callrecorder.modules.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import call.recorder.callrecorder.util.AnalyticsLogger;

class FloatWindowClickListener implements View.OnClickListener {
    /**
     * position is captured when the dialog is built and passed unchanged to
     * requestOverlayPermission(position, true) after dismissal.
     */
    FloatWindowClickListener(MainActivity activity, AlertDialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Logged before requestOverlayPermission() runs.
        AnalyticsLogger.logEvent(activity, "float_window_enable");
        activity.requestOverlayPermission(position, true);
    }

    final MainActivity activity;
    final AlertDialog dialog;
    final int position;
}
