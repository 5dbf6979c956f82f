package call.recorder.callrecorder.external.floatview;

/**
 * Bus event: the user asked to start or stop local recording (a tap on the float view or on the
 * record notification). The service toggles recording.
 */
public class LocalRecordEvent {

}
