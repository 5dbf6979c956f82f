/*
 * Carries one int playback progress value, which is 0 unless set.
 */
package call.recorder.callrecorder.modules.event;

/**
 * 音频播放进度改变.
 */
public class ProgressChangedEvent {
    public int progress;
}
