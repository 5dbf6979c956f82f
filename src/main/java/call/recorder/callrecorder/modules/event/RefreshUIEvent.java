/*
 * Carries one int, invalidDuration, through a getter and setter; it is 0 unless set.
 */
package call.recorder.callrecorder.modules.event;

public class RefreshUIEvent {
    private int invalidDuration;

    public int getInvalidDuration() {
        return invalidDuration;
    }

    public void setInvalidDuration(int invalidDuration) {
        this.invalidDuration = invalidDuration;
    }
}
