package call.recorder.callrecorder.modules.event;

/**
 * 批量选中
 */
public class MultListSelectEvent {
}
