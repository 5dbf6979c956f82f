package call.recorder.callrecorder.modules.event;

/**
 * Google Drive恢复不可用事件
 */
public class GoogleDriveRestoreDisabledEvent {
}
