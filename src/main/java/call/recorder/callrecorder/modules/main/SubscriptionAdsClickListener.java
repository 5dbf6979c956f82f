/*
 * Opens the ad-free subscription screen from the menu panel's remove-ads row and from the fallback
 * banner strip. Unlike the banner close icon, it logs no analytics event.
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.view.View;

import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;

import com.safedk.android.utils.Logger;

class SubscriptionAdsClickListener implements View.OnClickListener {
    SubscriptionAdsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        logAndStartActivity(activity, new Intent(activity, SubscriptionAdsActivity.class));
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void logAndStartActivity(MainActivity host, Intent intent) {
        // The log line is written on every call; the null check guards only the start.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        host.startActivity(intent);
    }

    final MainActivity activity;
}
