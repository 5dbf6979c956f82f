/*
 * Callback that MessageDispatcher calls, under its lock, for command-range messages.
 */
package call.recorder.callrecorder.commons.playback;

import android.os.Message;

/**
 * 向“提供接口方法”实现者
 * 接收消息
 * 
 */
public interface SyncMessageListener {
	public abstract void onSystemMessage(Message msg);
}
