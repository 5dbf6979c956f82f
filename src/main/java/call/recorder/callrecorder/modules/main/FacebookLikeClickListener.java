/*
 * The Facebook row of the menu panel logs fblike_click, then opens the Facebook page through
 * AppLauncher. Because logging comes first, the tap is counted even if opening fails.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLauncher;

class FacebookLikeClickListener implements View.OnClickListener {
    FacebookLikeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsLogger.logEvent(activity, "fblike_click");
        AppLauncher.openFacebookPage(activity);
    }

    final MainActivity activity;
}
