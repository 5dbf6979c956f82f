package call.recorder.callrecorder.modules.event;

/**
 * 关闭详情页.
 */
public class FinishDetailActivityEvent {
}
