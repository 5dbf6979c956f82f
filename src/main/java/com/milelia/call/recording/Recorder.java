package com.milelia.call.recording;

import android.content.Context;

import com.milelia.call.format.FileFormat;

/**
 * One recording session: configure, start, then release once it finished or failed.
 */
public interface Recorder {

	/**
	 * Starts in the background; the listener hears onStarted, then onFinished or onError.
	 */
	void start(RecorderListener listener, Context appContext);

	void configure(String directory, String fileName, FileFormat format, int audioSource);

	/** how long to wait after the call went off-hook before recording, in milliseconds */
	void setWaitTimeout(int millis);

	/** 1 pauses storing the samples, 2 stops a manual recording, 3 stops any recording */
	void setStopCode(int mode);

	boolean isRecording();

	/** flushes and closes the output and frees the audio source */
	void release();

	void deleteOutput();

	OutputConfig getConfig();
}
