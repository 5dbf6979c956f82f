package call.recorder.callrecorder.modules.event;

/**
 * 清除下载通知事件.
 */
public class ClearDownloadNotifyEvent {
}
