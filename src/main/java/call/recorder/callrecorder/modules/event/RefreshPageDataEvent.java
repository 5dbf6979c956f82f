package call.recorder.callrecorder.modules.event;

/**
 * 刷新页面数据.
 */
public class RefreshPageDataEvent {
}
