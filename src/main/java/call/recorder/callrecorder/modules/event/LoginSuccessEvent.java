package call.recorder.callrecorder.modules.event;

/**
 * 登录成功事件.
 */
public class LoginSuccessEvent {
}
