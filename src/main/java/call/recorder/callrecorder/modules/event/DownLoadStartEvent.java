package call.recorder.callrecorder.modules.event;

/**
 *下载开始事件
 */
public class DownLoadStartEvent {
}
