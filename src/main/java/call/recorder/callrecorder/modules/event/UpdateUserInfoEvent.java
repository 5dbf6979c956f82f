package call.recorder.callrecorder.modules.event;

/**
 *更新用户信息事件
 */
public class UpdateUserInfoEvent {
}
