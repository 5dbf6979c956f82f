package call.recorder.callrecorder.modules.event;

/**
 * 显示悬浮窗.
 */
public class ShowFloatWindow {
}
