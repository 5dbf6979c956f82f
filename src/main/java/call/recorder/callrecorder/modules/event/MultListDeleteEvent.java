package call.recorder.callrecorder.modules.event;

/**
 * 批量删除.
 */
public class MultListDeleteEvent {
}
