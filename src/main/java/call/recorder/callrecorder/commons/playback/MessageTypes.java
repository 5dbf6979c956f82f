/*
 * Integer codes for dispatcher messages and the ranges that sort them. MessageDispatcher uses the
 * range tests to choose which listener group receives a message.
 */
package call.recorder.callrecorder.commons.playback;

import android.os.Message;

/**
 * 包含定义在包内传递的消息的类型。
 */
public class MessageTypes {

	// system events and commands
	public final static int PHONE_CALL_RING = 3;
	public final static int PHONE_CALL_OFFHOOK = 4;
	public final static int PHONE_CALL_IDLE = 5;
	public final static int PLAYBACK_PLAY_PAUSE = 8;
	public final static int PLAYBACK_STOP = 9;

	public final static int CMD_PLAYER_REINIT = 1005;

	// player events
	public final static int EVENT_PLAY_ENDED = 1002;
	public final static int VLC_PLAY_ERROR = 1004;
	public final static int VLC_PLAY_PREPARED = 1003;
	public final static int VLC_PLAY_STOPPED = 1010;
	public final static int VLC_PLAY_PAUSED = 1009;
	public final static int VLC_PLAY_INITIATED = 1008;
	public final static int VLC_PLAY_RESET = 1007;

	/**
	 * Covers codes 1 through 999, so every phone-call and playback constant here is a command, for
	 * example PHONE_CALL_RING at 3.
	 */
	public static boolean isCommandMessage(Message msg) {
		return msg.what > 0
				&& msg.what < 1000;
	}

	/**
	 * Covers codes 1002 through 1999, so all player events and CMD_PLAYER_REINIT (1005) count as
	 * events. Codes 0, 1000 and 1001 match no range.
	 */
	public static boolean isEventMessage(Message msg) {
		return msg.what > 1001
				&& msg.what < 2000;
	}

	public static boolean isStatusMessage(Message msg) {
		return msg.what > 2001
				&& msg.what < 3000;
	}

	public static boolean isErrorMessage(Message msg) {
		return msg.what > 3001
				&& msg.what < 4000;
	}

	public static boolean isNotificationMessage(Message msg) {
		return msg.what > 4001
				&& msg.what < 5000;
	}
}
