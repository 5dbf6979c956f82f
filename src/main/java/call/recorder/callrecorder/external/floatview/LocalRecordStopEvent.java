/*
 * Empty marker event; receiving it switches LocalRecordFloatView to its stopped look.
 */
package call.recorder.callrecorder.external.floatview;

public class LocalRecordStopEvent {

}
