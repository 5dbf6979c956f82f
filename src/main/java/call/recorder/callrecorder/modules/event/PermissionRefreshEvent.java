package call.recorder.callrecorder.modules.event;

/**
 * 权限刷新事件.
 */

public class PermissionRefreshEvent {
}
