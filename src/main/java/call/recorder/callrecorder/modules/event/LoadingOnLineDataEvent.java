package call.recorder.callrecorder.modules.event;

/**
 * 加载在线数据
 */
public class LoadingOnLineDataEvent {
}
