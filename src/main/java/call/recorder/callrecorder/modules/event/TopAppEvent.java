package call.recorder.callrecorder.modules.event;

/**
 * 置顶应用事件
 */
public class TopAppEvent {
}
