package call.recorder.callrecorder.modules.event;

/**
 * 登录事件
 */
public class LoginEvent {
}
