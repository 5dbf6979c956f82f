package com.milelia.call.recording;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;

import com.milelia.call.control.RecorderController;
import com.milelia.call.core.CallInfo;
import com.milelia.call.format.FileFormat;

/**
 * The AudioRecord a recording reads from: 16-bit mono PCM. AMR is recorded at 8 kHz, the only rate
 * its encoder takes; the other formats at the highest rate the device opens.
 */
public class AudioSource {

	/** source type of the native strategy: the helper routes the call audio to the voice call source */
	public static final int SOURCE_NATIVE = 100;

	private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};
	private static final int[] AMR_SAMPLE_RATES = {8000};
	private static final String TAG = "AudioSource";

	private final int sourceType;
	private final Context context;
	private AudioRecord audioRecord;
	private NoiseSuppressor noiseSuppressor;
	private AutomaticGainControl gainControl;
	private int sampleRate;
	private int bufferSize;

	public AudioSource(int sourceType, Context context) {
		this.sourceType = sourceType;
		this.context = context;
	}

	/**
	 * Opens the source, or the fallback source (-1 for none) when the source does not open.
	 */
	public void init(int fallbackSource) throws Exception {
		int source = sourceType == SOURCE_NATIVE ? MediaRecorder.AudioSource.VOICE_CALL : sourceType;
		if (!open(source)) {
			if (fallbackSource < 0 || !open(fallbackSource))
				throw new Exception("Audio source " + sourceType + " cannot be opened");
			source = fallbackSource;
		}
		CallInfo.setSampleRate(sampleRate);
		CallInfo.setActiveSource(source);
		addEffects();
		RecorderController.logEvent(TAG, "source " + source + " at " + sampleRate + " Hz, buffer " + bufferSize);
	}

	private boolean open(int source) {
		int[] rates = CallInfo.getFileFormat() == FileFormat.AMR ? AMR_SAMPLE_RATES : SAMPLE_RATES;
		for (int rate : rates) {
			int minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (minSize <= 0)
				continue;
			AudioRecord record;
			try {
				record = new AudioRecord(source, rate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
			} catch (Exception e) {
				RecorderController.logEvent(TAG, "source " + source + " at " + rate + ": " + e.getMessage());
				continue;
			}
			if (record.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord = record;
				sampleRate = rate;
				bufferSize = minSize;
				return true;
			}
			record.release();
		}
		return false;
	}

	private void addEffects() {
		try {
			int session = audioRecord.getAudioSessionId();
			if (CallInfo.isNoiseSuppression() && NoiseSuppressor.isAvailable()) {
				noiseSuppressor = NoiseSuppressor.create(session);
				if (noiseSuppressor != null)
					noiseSuppressor.setEnabled(true);
			}
			if (CallInfo.isGainControl() && AutomaticGainControl.isAvailable()) {
				gainControl = AutomaticGainControl.create(session);
				if (gainControl != null)
					gainControl.setEnabled(true);
			}
		} catch (Exception e) {
			RecorderController.logEvent(TAG, "audio effects: " + e.getMessage());
		}
	}

	public int getSampleRate() {
		return sampleRate;
	}

	/** bytes to read at a time */
	public int getBufferSize() {
		return bufferSize;
	}

	public AudioRecord getAudioRecord() {
		return audioRecord;
	}

	/**
	 * Starts capturing and posts one message to the handler, whose thread then runs the read loop.
	 */
	public void startRecording(Handler handler) {
		audioRecord.startRecording();
		handler.sendEmptyMessage(0);
	}

	public boolean isRecording() {
		return audioRecord != null
				&& audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	public void stop() {
		if (audioRecord != null)
			audioRecord.stop();
	}

	public void release() {
		if (noiseSuppressor != null) {
			noiseSuppressor.release();
			noiseSuppressor = null;
		}
		if (gainControl != null) {
			gainControl.release();
			gainControl = null;
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
