package call.recorder.callrecorder.modules.event;

/**
 * 关闭主页面.
 */
public class FinishMainActivityEvent {
}
