package call.recorder.callrecorder.external.floatview;

/**
 * Bus event: the record float window shown during a call was tapped.
 */
public class FloatWindowClickEvent {

}
