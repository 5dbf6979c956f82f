package call.recorder.callrecorder.modules.event;

/**
 * 刷新原生广告.
 */
public class RefreshNativeAdEvent {
}
