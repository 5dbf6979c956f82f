package call.recorder.callrecorder.modules.event;

/**
 *Google Drive 删除事件
 */
public class GoogleDriveDeleteEvent {
}
