package call.recorder.callrecorder.modules.event;

/**
 * 迁移loading消失事件.
 */
public class MigrationLoadingGoneEvent {
}
