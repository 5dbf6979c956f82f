/*
 * Callback that MessageDispatcher calls for notification-range messages.
 */
package call.recorder.callrecorder.commons.playback;

import android.os.Message;

/**
 * 向“提供接口方法”实现者
 * 接收消息
 * 
 */
public interface AsyncMessageListener {
	public abstract void onMessage(Message msg);
}
