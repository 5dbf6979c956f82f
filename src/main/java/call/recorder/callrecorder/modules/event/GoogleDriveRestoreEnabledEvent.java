package call.recorder.callrecorder.modules.event;

/**
 * Google Drive恢复可用事件
 */
public class GoogleDriveRestoreEnabledEvent {
}
