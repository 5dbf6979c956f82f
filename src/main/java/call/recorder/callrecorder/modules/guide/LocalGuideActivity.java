package call.recorder.callrecorder.modules.guide;

import call.recorder.automatic.acr.R;

/**
 * How on-device recording works: with auto record on and the permissions granted, every call is
 * recorded by the phone itself. Opened from the help tab.
 */
public class LocalGuideActivity extends GuideStepsActivity {

    public LocalGuideActivity() {
        super(R.string.guide_local_title, R.string.guide_local_steps);
    }
}
