package call.recorder.callrecorder.modules.event;

/**
 * 登录api调用失败事件.
 */
public class LoginApiFailedEvent {
}
