/*
 * Search-page counterpart of ProgressChangedEvent, with the same single int field.
 */
package call.recorder.callrecorder.modules.event;

/**
 * 搜索页面音频播放进度改变.
 */
public class ProgressChangedSearchEvent {
    public int progress;
}
