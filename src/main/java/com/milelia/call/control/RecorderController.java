package com.milelia.call.control;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds what the recording loop reaches from anywhere: the audio callback and the event log file.
 */
public class RecorderController {

	private static volatile RecorderController instance;
	private static File logFile;

	private Context context;
	private AudioDataListener audioCallback;
	private boolean monitoring = false;

	/**
	 * The context may be null once the controller exists (the recording loop asks with null).
	 */
	public static RecorderController getInstance(Context context) {
		if (instance == null) {
			synchronized (RecorderController.class) {
				if (instance == null) {
					instance = new RecorderController(context);
				}
			}
		}
		if (instance.context == null && context != null)
			instance.context = context.getApplicationContext();
		return instance;
	}

	private RecorderController(Context context) {
		if (context != null)
			this.context = context.getApplicationContext();
	}

	/**
	 * The callback gets the samples only while monitoring is on.
	 */
	public AudioDataListener getAudioCallback() {
		return monitoring ? audioCallback : null;
	}

	public void setAudioCallback(AudioDataListener callback) {
		audioCallback = callback;
	}

	public void setMonitoring(boolean enabled) {
		monitoring = enabled;
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	public static synchronized void setLogFile(File file) {
		logFile = file;
	}

	/**
	 * Appends one line to the log file; without a log file the line goes to logcat.
	 */
	public static synchronized void logEvent(String tag, String msg) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
				+ " " + tag + " " + msg;
		if (logFile == null) {
			Log.d("RecorderController", line);
			return;
		}
		FileWriter writer = null;
		try {
			File parent = logFile.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			writer = new FileWriter(logFile, true);
			writer.write(line + "\n");
		} catch (IOException e) {
			Log.d("RecorderController", line);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
