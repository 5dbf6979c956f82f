package com.milelia.call.control;

/**
 * Receives the PCM samples of a recording while it is written (16-bit mono, little-endian, at
 * CallInfo.getSampleRate()).
 */
public interface AudioDataListener {

	/** before the first stored samples */
	void onStart();

	/** data holds len bytes of samples */
	void onAudioData(byte[] data, int len);

	/** after the recording stopped */
	void onFinish();
}
