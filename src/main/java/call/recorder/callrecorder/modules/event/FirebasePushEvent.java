/*
 * Wraps one PushData behind a getter and setter that store and return the reference unchanged.
 */
package call.recorder.callrecorder.modules.event;

import call.recorder.callrecorder.commons.firebase.push.PushData;

/**
 * Firebase推送事件
 */
public class FirebasePushEvent {
    private PushData pushData;

    /**
     * Returns null until setPushData is called.
     */
    public PushData getPushData() {
        return pushData;
    }

    public void setPushData(PushData pushData) {
        this.pushData = pushData;
    }
}
