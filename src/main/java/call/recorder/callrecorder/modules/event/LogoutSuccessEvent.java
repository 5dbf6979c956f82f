package call.recorder.callrecorder.modules.event;

/**
 * 登出成功事件.
 */
public class LogoutSuccessEvent {
}
