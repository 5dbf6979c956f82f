package call.recorder.callrecorder.modules.event;

/**
 * 请求在线数据成功
 */
public class RequestOnLineDataSuccessEvent {
}
