package com.milelia.call.core;

import com.milelia.call.format.FileFormat;

/**
 * Settings and state of the current call recording, shared by the facade, the recorders and the
 * encoders. The facade writes the settings; the audio source writes what it opened.
 */
public class CallInfo {

	private static volatile FileFormat fileFormat = FileFormat.AMR;
	private static volatile boolean speakerEnforced = false;
	private static volatile boolean recordingFailed = false;
	private static volatile boolean noiseSuppression = false;
	private static volatile boolean gainControl = false;
	private static volatile int gain = 1;
	private static volatile int sampleRate = 8000;
	private static volatile int activeSource = -1;

	public static FileFormat getFileFormat() {
		return fileFormat;
	}

	public static void setFileFormat(FileFormat format) {
		fileFormat = format;
	}

	/** true when the speakerphone is switched on for the recording */
	public static boolean isSpeakerEnforced() {
		return speakerEnforced;
	}

	public static void setSpeakerEnforced(boolean enforced) {
		speakerEnforced = enforced;
	}

	/** set when the audio source delivered no data, so the call could not be recorded */
	public static boolean isRecordingFailed() {
		return recordingFailed;
	}

	public static void setRecordingFailed(boolean failed) {
		recordingFailed = failed;
	}

	public static boolean isNoiseSuppression() {
		return noiseSuppression;
	}

	public static boolean isGainControl() {
		return gainControl;
	}

	public static void setAudioEffects(boolean suppressNoise, boolean controlGain) {
		noiseSuppression = suppressNoise;
		gainControl = controlGain;
	}

	/** factor the samples are scaled by before encoding; 1 keeps them as recorded */
	public static int getGain() {
		return gain;
	}

	public static void setGain(int factor) {
		gain = factor;
	}

	/** sample rate of the PCM the audio source delivers, in Hz */
	public static int getSampleRate() {
		return sampleRate;
	}

	public static void setSampleRate(int rate) {
		sampleRate = rate;
	}

	/** the MediaRecorder.AudioSource the audio source opened, -1 before one opened */
	public static int getActiveSource() {
		return activeSource;
	}

	public static void setActiveSource(int source) {
		activeSource = source;
	}
}
