package com.milelia.call.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.milelia.call.control.RecorderController;
import com.milelia.call.control.RecorderFacade;

/**
 * Keeps the app in the foreground, with the microphone, while a call is recorded, and shows the
 * module's notification (RecorderFacade.setStartInfo / broadcastInfo). The facade starts it when a
 * recording starts and stops it when the recording ends.
 */
public class CallRecorderService extends Service {

	/** notified whenever the call state changes; a recorder waiting for the call waits on it */
	public static final Object stateLock = new Object();

	public static final int NOTIFICATION_ID = 130;
	private static final String TAG = "CallRecorderService";

	private static volatile boolean running = false;

	public static void start(Context context) {
		Intent intent = new Intent(context, CallRecorderService.class);
		try {
			context.startService(intent);
		} catch (IllegalStateException e) {
			// not allowed from the background: start it as a foreground service
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					context.startForegroundService(intent);
				} catch (Exception e2) {
					RecorderController.logEvent(TAG, "cannot start: " + e2.getMessage());
				}
			}
		}
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, CallRecorderService.class));
	}

	public static boolean isRunning() {
		return running;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = RecorderFacade.getInstance(this).buildNotification(this);
		startForeground(NOTIFICATION_ID, notification);
		running = true;
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
