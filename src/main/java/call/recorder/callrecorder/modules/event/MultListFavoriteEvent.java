package call.recorder.callrecorder.modules.event;

/**
 * 批量收藏
 */
public class MultListFavoriteEvent {
}
