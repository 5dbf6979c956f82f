package call.recorder.callrecorder.modules.event;

/**
 * 购买更新成功事件.
 */
public class PurchaseUpdateSucceedEvent {
}
