package call.recorder.callrecorder.modules.main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;

/**
 * A see-through tips window that tells how to turn on the app's accessibility service. It is
 * opened over the system accessibility settings (me tab, list banner) or on its own (the main
 * screen's accessibility dialog): "Open settings" opens those settings, "Got it" or a tap beside
 * the card closes it. It closes by itself once the service is on.
 */
public class AccessibilityGuideTipsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility_guide_tips);
        findViewById(R.id.rl_accessibility_tips).setOnClickListener(this);
        findViewById(R.id.tv_open_settings).setOnClickListener(this);
        findViewById(R.id.tv_got_it).setOnClickListener(this);
        AnalyticsLogger.logEvent(getApplicationContext(), "accessibility_tips_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DurationFormatter.isAccessibilityServiceEnabled(this, CallAccessibilityService.class)) {
            AnalyticsLogger.logEvent(getApplicationContext(), "accessibility_got");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_open_settings) {
            DurationFormatter.openAccessibilitySettings(this);
            finish();
        } else if (id == R.id.tv_got_it || id == R.id.rl_accessibility_tips) {
            finish();
        }
    }
}
