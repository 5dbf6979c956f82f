package call.recorder.callrecorder.modules.event;

/**
 * 数据改变, 需要重新获取数据.
 */
public class RetrievalDataEvent {
}
