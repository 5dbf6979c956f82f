/*
 * Routes each message by its code range to listeners registered for that exact code, then answers
 * the sender. The single shared instance is a Handler made with the no-argument constructor, so
 * handleMessage runs on the looper of the thread that first called getInstance, and that thread
 * needs a Looper. Messages sent to it are queued, not delivered at once. Command-range codes go to
 * sync listeners, event-range codes go to message listeners and notification-range codes go to
 * async listeners, each looked up by msg.what.
 */
package call.recorder.callrecorder.commons.playback;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现、接受和重新发送消息到听者
 * 
 */
public class MessageDispatcher extends Handler {
	private static MessageDispatcher instance = null;

	/**
	 * Each map keys a message code to its listeners in registration order. A code with no list
	 * gets no delivery.
	 */
	private Map<Integer, List<SyncMessageListener>> syncListeners = null;
	private Map<Integer, List<AsyncMessageListener>> asyncListeners = null;
	private Map<Integer, List<MessageListener>> messageListeners = null;

	public static MessageDispatcher getInstance() {

		if (instance == null) {
			instance = new MessageDispatcher();
		}

		return instance;
	}

	private MessageDispatcher() {

		syncListeners = new HashMap<Integer, List<SyncMessageListener>>();
		messageListeners = new HashMap<Integer, List<MessageListener>>();
		asyncListeners = new HashMap<Integer, List<AsyncMessageListener>>();
	}

	@Override
	public void handleMessage(Message msg) {

		if (MessageTypes.isCommandMessage(msg)) {
			dispatchSyncListeners(msg);
		} else if (MessageTypes.isEventMessage(msg)) {
			dispatchToListeners(msg);
		} else if (MessageTypes.isErrorMessage(msg)) {
			// error messages are not dispatched
		} else if (MessageTypes.isStatusMessage(msg)) {
			// status messages are not dispatched
		} else if (MessageTypes.isNotificationMessage(msg)) {
			// notify all async listeners
			dispatchAsyncListeners(msg);
		}

		// Runs for every message, whichever branch matched, including the error and status ranges
		// and codes that fall in no range.
		replyToSender(msg);
	}

	private void replyToSender(Message msg) {
		if (msg == null)
			return;

		Messenger replyTo = msg.replyTo;
		if (replyTo != null) {
			if (replyTo.getBinder() != null) {
				try {
					IBinder binder = replyTo.getBinder();
					Parcel data = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					try {
						// A synchronous binder call, with flags 0, whose transaction code is
						// msg.what and whose data and reply parcels are empty. A RemoteException,
						// as from a sender process that has died, is dropped.
						binder.transact(msg.what, data, reply, 0);
					} finally {
						data.recycle();
						reply.recycle();
					}

				} catch (RemoteException e) {
					// ignored
				}
			}
		}
	}

	private void dispatchToListeners(Message msg) {
		List<MessageListener> listeners = messageListeners.get(msg.what);
		if (listeners != null) {
			for (MessageListener listener : listeners) {
				listener.onMessage(msg);
			}
		}
	}

	private void dispatchSyncListeners(Message msg) {
		// Holds the syncListeners lock for the whole delivery, so an addSyncListener call from
		// another thread waits until every listener for this code has run.
		synchronized (syncListeners) {
			List<SyncMessageListener> it = syncListeners.get(msg.what);
			if (it != null) {
				for (SyncMessageListener listener : it) {
					listener.onSystemMessage(msg);
				}
			}
		}
	}

	private void dispatchAsyncListeners(Message msg) {
		List<AsyncMessageListener> listeners = asyncListeners.get(msg.what);
		if (listeners != null) {
			for (AsyncMessageListener listener : listeners) {
				listener.onMessage(msg);
			}
		}
	}

	public void addListener(int eventType, MessageListener listener) {

		synchronized (messageListeners) {
			List<MessageListener> listeners = messageListeners.get(eventType);
			if (listeners == null) {

				listeners = new ArrayList<MessageListener>();
				messageListeners.put(eventType, listeners);
			}

			// Membership is checked with equals, so registering the same listener twice for one
			// code still gives one delivery per message.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void addSyncListener(int msgType, SyncMessageListener listener) {
		synchronized (syncListeners) {
			List<SyncMessageListener> listeners = syncListeners.get(msgType);
			if (listeners == null) {
				listeners = new ArrayList<SyncMessageListener>();
				syncListeners.put(msgType, listeners);
			}

			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(int eventType, MessageListener listener) {
		synchronized (messageListeners) {
			List<MessageListener> listeners = messageListeners.get(eventType);
			// if listeners list contains the listener - remove it
			if (listeners != null && listeners.contains(listener)) {
				listeners.remove(listener);
			}
			// no listeners - remove this event type from the listeners
			if (listeners != null && listeners.isEmpty()) {
				// Dropping the emptied list lets addListener start a fresh one. Until then a
				// dispatch for this code finds null and delivers nothing.
				messageListeners.remove(eventType);
			}
		}
	}
}
