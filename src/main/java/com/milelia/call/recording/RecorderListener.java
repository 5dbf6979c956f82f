package com.milelia.call.recording;

/**
 * Status of a Recorder, delivered on the main thread.
 */
public interface RecorderListener {

	void onStarted();

	void onFinished(OutputConfig config);

	void onError(String error);
}
