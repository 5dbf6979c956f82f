package com.milelia.call.recording;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.milelia.call.control.RecorderController;
import com.milelia.call.format.FileFormat;
import com.milelia.call.services.CallRecorderService;

import java.io.File;

/**
 * The MediaRecorder strategy (3): the platform recorder writes AMR (8 kHz) or AAC (ADTS) itself.
 * Like CallAudioRecorder it waits the answer delay, ends with the call (or on stop code 2 in manual
 * mode, 3 in any mode) and reports on the main thread.
 */
public class CallMediaRecorder implements Recorder {

	private static final String TAG = "CallMediaRecorder";

	private final Context context;
	private final CallMonitor callInfo;
	private final boolean manualMode;
	private MediaRecorder mediaRecorder;
	private OutputConfig params;
	private RecorderListener listener;
	private int delayMillis = 0;
	private volatile int commandState = 0;
	private volatile boolean recording = false;
	private String errorMessage = "";

	public CallMediaRecorder(Context context, CallMonitor phoneDetector, boolean manualMode) {
		this.context = context;
		this.callInfo = phoneDetector;
		this.manualMode = manualMode;
	}

	@Override
	public void start(RecorderListener listener, Context appContext) {
		this.listener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!manualMode && delayMillis > 0 && callInfo.getCallState() == 1) {
					synchronized (CallRecorderService.stateLock) {
						try {
							CallRecorderService.stateLock.wait(delayMillis);
						} catch (InterruptedException e) {
						}
					}
				}
				if (!manualMode && callInfo.getCallState() != 1) {
					errorMessage = "The call ended before recording started";
					notifyStatus(1);
					return;
				}
				try {
					startMediaRecorder();
				} catch (Exception e) {
					errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
					RecorderController.logEvent(TAG, errorMessage);
					notifyStatus(1);
					return;
				}
				notifyStatus(0);

				synchronized (CallRecorderService.stateLock) {
					while (!isDone()) {
						try {
							CallRecorderService.stateLock.wait(500);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				try {
					mediaRecorder.stop();
				} catch (Exception e) {
					RecorderController.logEvent(TAG, "stop: " + e.getMessage());
					errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
					recording = false;
					notifyStatus(1);
					return;
				}
				recording = false;
				notifyStatus(2);
			}
		}).start();
	}

	private void startMediaRecorder() throws Exception {
		File dir = new File(params.getDirectory());
		if (!dir.exists())
			dir.mkdirs();
		int sampleRate;
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(params.getSourceType());
		if (params.getFormat() == FileFormat.AAC) {
			sampleRate = 44100;
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioSamplingRate(sampleRate);
			mediaRecorder.setAudioEncodingBitRate(128000);
		} else {
			sampleRate = 8000;
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		mediaRecorder.setAudioChannels(1);
		mediaRecorder.setOutputFile(params.getFile().getAbsolutePath());
		mediaRecorder.prepare();
		mediaRecorder.start();
		recording = true;
		params.setRecordParams(params.getFormat(), 1, sampleRate, 16);
		RecorderController.logEvent(TAG, "recording " + params.getFile());
	}

	private boolean isDone() {
		if (commandState == 3)
			return true;
		if (manualMode)
			return commandState == 2;
		return callInfo.getCallState() == 0;
	}

	private void notifyStatus(final int status) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (status == 0)
					listener.onStarted();
				else if (status == 2)
					listener.onFinished(params);
				else
					listener.onError(errorMessage);
			}
		});
	}

	@Override
	public void configure(String directory, String fileName, FileFormat format, int audioSource) {
		if (params == null)
			params = new OutputConfig();
		params.setDirectory(directory);
		params.setFileName(fileName);
		params.setFormat(format);
		params.setSourceType(audioSource);
	}

	@Override
	public void setWaitTimeout(int millis) {
		delayMillis = millis;
	}

	/**
	 * Stop code 1 (pause) is not used with the platform recorder.
	 */
	@Override
	public void setStopCode(int mode) {
		commandState = mode;
		synchronized (CallRecorderService.stateLock) {
			CallRecorderService.stateLock.notifyAll();
		}
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public void release() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		recording = false;
	}

	@Override
	public void deleteOutput() {
		if (params != null && params.getFile().exists())
			params.getFile().delete();
	}

	@Override
	public OutputConfig getConfig() {
		return params;
	}
}
