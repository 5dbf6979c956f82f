package call.recorder.callrecorder.modules.event;

/**
 *会员注销成功事件
 */
public class DeactivateSuccessEvent {
}
