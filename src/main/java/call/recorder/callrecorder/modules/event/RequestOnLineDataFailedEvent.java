package call.recorder.callrecorder.modules.event;

/**
 * 请求在线数据失败
 */
public class RequestOnLineDataFailedEvent {
}
