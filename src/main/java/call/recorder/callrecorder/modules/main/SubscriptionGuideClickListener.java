/*
 * Handles the confirm button of the subscription guide dialog that is_show_sub_tips opens. It
 * dismisses the dialog, opens the subscription screen, then logs click_push_sub_guide.
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;

import com.safedk.android.utils.Logger;

class SubscriptionGuideClickListener implements View.OnClickListener {
    SubscriptionGuideClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Unlike offerSubscription(false, text), this path sets no from extra, so the subscription
        // screen gets none from it.
        logAndStartActivity(activity, new Intent(activity, SubscriptionActivity.class));
        AnalyticsLogger.logEvent(activity, "click_push_sub_guide");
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
