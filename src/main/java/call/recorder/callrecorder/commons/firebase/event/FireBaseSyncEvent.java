/*
 * Declares an empty class whose instances carry nothing beyond their type.
 */
package call.recorder.callrecorder.commons.firebase.event;

public class FireBaseSyncEvent {

}
