package call.recorder.callrecorder.modules.guide;

import call.recorder.automatic.acr.R;

/**
 * How to record an incoming call with the service number: answer the call, add the service
 * number as a second call, then merge the two calls. Opened from the help tab.
 */
public class MergeIncomingGuideActivity extends GuideStepsActivity {

    public MergeIncomingGuideActivity() {
        super(R.string.guide_merge_incoming_title, R.string.guide_merge_incoming_steps);
    }
}
