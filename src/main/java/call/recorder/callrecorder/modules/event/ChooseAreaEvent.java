package call.recorder.callrecorder.modules.event;

/**
 * 选择地区事件.
 */
public class ChooseAreaEvent {
}
