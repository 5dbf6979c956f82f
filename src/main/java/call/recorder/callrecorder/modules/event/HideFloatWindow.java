package call.recorder.callrecorder.modules.event;

/**
 * 隐藏悬浮窗.
 */
public class HideFloatWindow {
}
