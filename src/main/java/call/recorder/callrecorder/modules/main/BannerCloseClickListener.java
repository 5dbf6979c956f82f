/*
 * Handles the close icon on the bottom banner strip. It does not hide the banner; it logs the tap
 * and opens the ad-free subscription screen, which the fallback strip and the menu row also open.
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.view.View;

import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;

import com.safedk.android.utils.Logger;

class BannerCloseClickListener implements View.OnClickListener {
    BannerCloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsLogger.logEvent(activity, "ads_close_banner");
        // The intent is built right here, so it is never null and the helper's null check never
        // skips it.
        logAndStartActivity(activity, new Intent(activity, SubscriptionAdsActivity.class));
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
}
