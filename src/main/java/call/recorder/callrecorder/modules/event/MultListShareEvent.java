package call.recorder.callrecorder.modules.event;

/**
 * 批量分享.
 */
public class MultListShareEvent {
}
