package call.recorder.callrecorder.modules.event;

/**
 * 展示合并引导事件.
 */
public class ShowMergeGuideEvent {
}
