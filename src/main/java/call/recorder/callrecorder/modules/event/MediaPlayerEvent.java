package call.recorder.callrecorder.modules.event;

/**
 * 媒体播放事件.
 */
public class MediaPlayerEvent {
}
