/*
 * Empty class with no members; only its type can be used.
 */
package call.recorder.callrecorder.commons.recording.event;

public class TrackInfo {
}
