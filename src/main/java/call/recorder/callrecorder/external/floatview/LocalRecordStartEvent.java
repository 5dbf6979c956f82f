/*
 * Empty marker event; receiving it switches LocalRecordFloatView to its recording look.
 */
package call.recorder.callrecorder.external.floatview;

public class LocalRecordStartEvent {

}
