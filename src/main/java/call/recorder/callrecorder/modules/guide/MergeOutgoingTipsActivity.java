package call.recorder.callrecorder.modules.guide;

import call.recorder.automatic.acr.R;

/**
 * Shown once before the first dial of the service number: what to do after the service number
 * answers (add the other person and merge the calls). RecordFragment dials on the next tap.
 */
public class MergeOutgoingTipsActivity extends GuideStepsActivity {

    public MergeOutgoingTipsActivity() {
        super(R.string.guide_merge_outgoing_title, R.string.guide_merge_outgoing_steps);
    }
}
