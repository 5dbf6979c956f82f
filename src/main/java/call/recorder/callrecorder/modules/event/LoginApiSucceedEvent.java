package call.recorder.callrecorder.modules.event;

/**
 * 登录api调用成功事件.
 */
public class LoginApiSucceedEvent {
}
