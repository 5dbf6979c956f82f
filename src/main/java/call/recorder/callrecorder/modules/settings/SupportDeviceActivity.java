package call.recorder.callrecorder.modules.settings;

import android.os.Bundle;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.modules.ToolbarActivity;

/**
 * Which phones can record by calling the service number: those whose carrier offers conference
 * calls. Opened from the subscription page and the help tab.
 */
public class SupportDeviceActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_device);

        setUpToolbar(R.string.support_device_title);
    }
}
