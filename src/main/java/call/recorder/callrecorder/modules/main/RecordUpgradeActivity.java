/*
 * Presents a two-choice prompt. Closing logs one analytics event and finishes. The upgrade button
 * logs another event, opens SubscriptionActivity and finishes. The back key is ignored, so one of
 * the buttons must be used, and both listeners are detached in onDestroy.
 */
package call.recorder.callrecorder.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.StringUtils;

import com.safedk.android.utils.Logger;

public class RecordUpgradeActivity extends Activity {
    private TextView upgradeButton;
    private ImageView closeButton;
    private String deviceInfo;
    private String showFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_record_able);

        // Joins the manufacturer (normalized by StringUtils), the model and the OS release, then
        // strips spaces. For example, "Maker", "X 1" and "12" become "MakerX112".
        deviceInfo = StringUtils.normalizeName(Build.MANUFACTURER) + Build.MODEL + Build.VERSION.RELEASE;
        deviceInfo = new String(deviceInfo.replace(" ", ""));

        // Read from the "showFrom" extra; it is null when the launcher did not set it.
        showFrom = getIntent().getStringExtra("showFrom");

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(RecordUpgradeActivity.this, "recorded_play_close");
                RecordUpgradeActivity.this.finish();
            }
        });

        upgradeButton = (TextView) findViewById(R.id.tv_yes);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(RecordUpgradeActivity.this, "recorded_play_upgrade_click");
                // The subscription screen is started before finish, so this prompt leaves the back
                // stack once the user moves on.
                Intent intent = new Intent(RecordUpgradeActivity.this, SubscriptionActivity.class);
                safedk_RecordUpgradeActivity_startActivity(RecordUpgradeActivity.this, intent);
                RecordUpgradeActivity.this.finish();
            }
        });
    }

    /**
     * Empty, so back does not dismiss the prompt.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listeners drops the anonymous classes' references to this activity.
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(null);
        }
    }

    /**
     * Logs a debug line, skips a null intent, and otherwise starts the intent from the given
     * activity.
     */
    public static void safedk_RecordUpgradeActivity_startActivity(RecordUpgradeActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/RecordUpgradeActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
