/*
 * Handles the Enable button of the accessibility tips dialog. It closes the dialog, logs whether
 * this is the first tap, clears the first-time and subscription-page flags, records that the tips
 * were shown, and opens the accessibility guide screen. Dismissing the dialog also fires the
 * dismiss listener that MainActivity set, which calls startRecordServiceOnce().
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;

import com.safedk.android.utils.Logger;

class AccessibilityTipsClickListener implements View.OnClickListener {
    AccessibilityTipsClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The flag defaults to true and is cleared just below, so the first tap on a fresh install
        // logs acc_click1 and every later tap logs acc_click2.
        if (((Boolean) PreferenceStore.getValue(activity, "first_show_accessibility_tips", Boolean.valueOf(true))).booleanValue()) {
            AnalyticsLogger.logEvent(activity, "acc_click1");
        } else {
            AnalyticsLogger.logEvent(activity, "acc_click2");
        }

        PreferenceStore.putValue(activity, "pref_time_to_show_subs_page", Boolean.valueOf(false));
        PreferenceStore.putValue(activity, "first_show_accessibility_tips", Boolean.valueOf(false));
        DurationFormatter.recordAccessibilityTipsShown(activity);
        logAndStartActivity(activity, new Intent(activity, AccessibilityGuideTipsActivity.class));
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void logAndStartActivity(MainActivity host, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        host.startActivity(intent);
    }

    final MainActivity activity;
    final AlertDialog dialog;
}
