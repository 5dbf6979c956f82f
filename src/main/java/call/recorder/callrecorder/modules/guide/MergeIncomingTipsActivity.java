package call.recorder.callrecorder.modules.guide;

/**
 * Shown once before the service number is dialled during an incoming call: after it answers,
 * merge it with the caller (the steps of the help tab's MergeIncomingGuideActivity).
 * RecordNotifiTipsActivity dials on the next tap.
 */
public class MergeIncomingTipsActivity extends MergeIncomingGuideActivity {
}
