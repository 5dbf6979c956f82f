package call.recorder.callrecorder.modules.event;

/**
 * 请求在线数据
 */
public class RequestOnLineDataEvent {
}
