package com.milelia.call.recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.milelia.call.control.AudioDataListener;
import com.milelia.call.control.RecorderController;
import com.milelia.call.core.CallInfo;
import com.milelia.call.format.FileFormat;
import com.milelia.call.encoder.AACEncoder;
import com.milelia.call.encoder.AMREncoder;
import com.milelia.call.encoder.Encoder;
import com.milelia.call.encoder.LameEncoder;
import com.milelia.call.encoder.WavEncoder;
import com.milelia.call.services.CallRecorderService;
import com.milelia.call.util.LocalStrings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class CallAudioRecorder implements Recorder {

	private AudioSource audioSource;
	private FileOutputStream outputStream;
	private AudioManager audioManager;
	private RecordLoopHandler recordHandler;
	private RecordThread recordThread;
	private Context context;
	private Encoder encoder;
	private RecorderListener listener;
	private FileFormat format;
	private int bytesWritten, delayMillis, commandState, status;
	private CallMonitor callInfo;
	private OutputConfig params;
	private File outputFile;
	private boolean manualMode, firstChunk, started, aborted;
	private String errorMessage = LocalStrings.decode("");
	private final Object lock = new Object();
	private static final String TAG = LocalStrings.decode("");

	public CallAudioRecorder(Context context, CallMonitor phoneDetector, boolean manualMode) {
		this.context = context;
		callInfo = phoneDetector;
		outputStream = null;
		audioSource = null;
		bytesWritten = 0;
		recordThread = null;
		recordHandler = null;
		outputFile = null;
		this.manualMode = manualMode; // true for Manual recorder
		commandState = 0;
		delayMillis = 0;
		format = CallInfo.getFileFormat();
		started = false;
		aborted = false;
		firstChunk = true;
	}

	private void writeEncoded(byte data[], int size) throws Exception {
		if (encoder != null && outputStream != null) {
			byte[] enc = new byte[size];
			if(data.length > size)
				RecorderController.logEvent(TAG, LocalStrings.decode("") + data.length + LocalStrings.decode("") + size);
			int bytesOut = encoder.encode(data, enc);
			if (bytesOut > 0) {
				outputStream.write(enc, 0, bytesOut);
			}
		}
		if(encoder == null)
			throw new Exception(LocalStrings.decode("") + format);
	}

	private void flushEncoder() {
		RecorderController.logEvent(TAG, LocalStrings.decode("") + outputStream);
		try {
			if (encoder!=null && outputStream != null && encoder.isInitialized()) {
				byte[] data = new byte[8192];
				int size = encoder.flush(data);
				if (size > 0) {
					outputStream.write(data, 0, size);
				}
				// write the encoder's header back at its position in the file
				if (encoder.hasHeader()) {
					byte[] amrHeader = new byte[1024];
					int headerSize = encoder.getHeader(amrHeader);
					if (headerSize != -1) {
						outputStream.flush();
						int pos = encoder.getHeaderPosition();
						final FileChannel channel = outputStream .getChannel();
						channel.position(pos);
						channel.write(ByteBuffer.wrap(amrHeader, 0, headerSize));
					}
				}
			}
			
		} catch (Exception e) {
			RecorderController.logEvent(TAG, e.getMessage());
		} finally {
			if (encoder != null) {
				encoder.release();
				encoder = null;

			}
		}
	}

	public void notifyStatus(final int newStatus) {

		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				status = newStatus;
				switch (newStatus) {
				case 0: { // started
					listener.onStarted();
					break;
				}
				case 2: { // finished
					listener.onFinished(getConfig());
					break;
				}
				case 1: // recording error
					listener.onError(getErrorMessage());
					break;
				}
			}
		});
	}

	@Override
	public void start(RecorderListener listener, final Context appContext) {
		this.listener = listener;

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (prepareRecord()) {
					
					if(!manualMode)
					{
						if(delayMillis > 0 && callInfo.getCallState() == 1)
						{
							synchronized (CallRecorderService.stateLock) {
								try {
									RecorderController.logEvent(TAG, LocalStrings.decode("") + delayMillis + LocalStrings.decode(""));
									CallRecorderService.stateLock.wait(delayMillis);
								} catch (InterruptedException e) {}
							}
						}
					}
					
					if (!manualMode	) {
						if (audioManager == null)
							audioManager = (AudioManager) appContext
									.getSystemService("");

						if (!manualMode && audioManager != null) {
							if (!audioManager.isSpeakerphoneOn()
									&& CallInfo.isSpeakerEnforced()) {
								RecorderController
										.logEvent(TAG, LocalStrings.decode(""));
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
								// If an inbuilt speaker is enforced,
								// (speakerphone flag is enabled)
								audioManager.setSpeakerphoneOn(true);
							}
						}

					}

					if (manualMode == false
							&& callInfo.getCallState() != 1) {
						errorMessage = LocalStrings.decode("");
					} else {
						outputFile = params.getFile();
						try {
							outputStream = new FileOutputStream(outputFile);

						} catch (FileNotFoundException e) {
							errorMessage = e.getMessage();
							notifyStatus(1);
							return;
						}
						try {

							if (encoder == null) {
								RecorderController.logEvent(TAG,
										LocalStrings.decode(""));
								switch (format) {
								case MP3:
									// mp3 lame encoding
									encoder = new LameEncoder();
									encoder.setBitRate(128); // bitrate
									encoder.init();
									break;
								case AAC:
									// aac mpeg encoding
									encoder = new AACEncoder();
									encoder.setMode(2);
									encoder.setBitRate(128000); // bitrate
									encoder.setChannels(1); // mono
									encoder.init();
									break;
								case AMR:
									// amr encoding
									encoder = new AMREncoder(outputStream);
									encoder.setMode(AMREncoder.AmrBitrate.MR122.ordinal());
									encoder.init();
									break;
								case WAV:
									// PCM wav encoding
									encoder = new WavEncoder(outputStream,
											params.getFile());
									encoder.init();
									break;
								default:
									throw new Exception(LocalStrings.decode(""));
								}
							}

							// -16 is the audio thread priority
							recordThread = new RecordThread(LocalStrings.decode(""),
									-16);
							recordThread.start();
							recordHandler = new RecordLoopHandler(
									recordThread.getLooper());
							audioSource.startRecording(recordHandler);

							synchronized (lock) {
								lock.wait(5000);
								if (!started) {
									aborted = true;
									throw new Exception(LocalStrings.decode(""));
								}
							}

							notifyStatus(0);

						} catch (Exception e) {
							errorMessage = e.getMessage();
							notifyStatus(1);
						}
						return;

					}
				}

				notifyStatus(1);
			}
		}).start();

	}

	/**
	 * Define parameters for the recording session
	 * 
	 * @param directory
	 *            the directory to store the recorded file
	 * @param fileName
	 *            name of the recorded file
	 * @param format
	 *            output format
	 * @param audioSource
	 *            audio source type
	 */
	@Override
	public void configure(String directory, String fileName,
			FileFormat format, int audioSource) {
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

	public boolean prepareRecord() {
		audioSource = new AudioSource(params.getSourceType(), context);
		try {
			int fallBack = -1;
			if(params.getSourceType() == 100) {
				if(!AssetInstaller.ensureInstalled(context))
					throw new Exception(LocalStrings.decode(""));
				if(!AssetInstaller.mergeRecordings(true, context))
					 throw new Exception(LocalStrings.decode(""));
			}
			else if((params.getSourceType() == 6 || params.getSourceType() == 8) 
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				if(params.getSourceType() == 6)
					fallBack = 1;
				else if(params.getSourceType() == 8)
					fallBack = 2;
			}
			
			audioSource.init(fallBack);
			params.setRecordParams(params.getFormat(),
					1, audioSource.getSampleRate(),
					16);
			return true;
		} catch (Exception e) {
			errorMessage = e.getMessage();
		}
		return false;
	}

	@Override
	public void setStopCode(int mode) {
		commandState = mode;
	}

	@Override
	public boolean isRecording() {
		if (audioSource != null && audioSource.isRecording())
			return true;
		return false;

	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void release() {
		flushEncoder();
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				RecorderController.logEvent(TAG, e.getMessage());
			}
		}
		if (audioSource != null) {
			if (audioSource.isRecording())
				try {
					audioSource.stop();
				} catch (Exception e) {
					RecorderController.logEvent(TAG, e.getMessage());
				}

			audioSource.release();
			audioSource = null;
		}

		if (recordThread != null) {
			recordThread.quit();
			recordThread = null;
			recordHandler = null;
		}
		if(params.getSourceType() == 100) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					AssetInstaller.mergeRecordings(false, context);
				}

			}).start();
		}

	}

	@Override
	public void deleteOutput() {
		RecorderController.logEvent(TAG, LocalStrings.decode(""));
		if (outputFile != null && outputFile.exists()) {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					RecorderController.logEvent(TAG, e.getMessage());
				}
				outputStream = null;
			}
			outputFile.delete();
			outputFile = null;
		}
	}

	@Override
	public OutputConfig getConfig() {
		return params;
	}

	private class RecordThread extends HandlerThread {

		public RecordThread(String name, int priority) {
			super(name, priority);
		}

	}

	private class RecordLoopHandler extends Handler {
		public RecordLoopHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			int size, readCount = 0, warmupReads = 0;
			boolean done = false;
			AudioRecord record = audioSource.getAudioRecord();

			AudioDataListener callback;
			while (!done) {

				if (audioSource != null && record != null) {
					try {
						if (audioSource != null && !audioSource.isRecording())
							break;
					} catch (Exception e) {
						RecorderController
								.logEvent(
										TAG,
										LocalStrings.decode(""));
						break;
					}
				} else {
					RecorderController.logEvent(TAG,
							LocalStrings.decode(""));
					break;
				}

				if (manualMode && commandState == 2) {
					RecorderController.logEvent(TAG,
							LocalStrings.decode(""));
					done = true;
				}

				if (manualMode == false
						&& callInfo.getCallState() == 0) {
					RecorderController.logEvent(TAG,
							LocalStrings.decode(""));
					done = true;
				}

				if (commandState == 3) {
					RecorderController.logEvent(TAG,
							LocalStrings.decode(""));
					done = true;
				}

				if (done) // stop recording
				{
					try {
						RecorderController.logEvent(TAG, LocalStrings.decode("")
								+ bytesWritten);

						// put bytes written into the config object
						params.setBitRate(bytesWritten);
						audioSource.stop();
						
						// tell the audio callback that recording finished
						try {
							callback = RecorderController.getInstance(null)
									.getAudioCallback();
							if (callback != null)
								callback.onFinish();
						} catch (Exception e) {
							RecorderController.logEvent(TAG, e.getMessage());
						}

						// the audio source is released in release()
						RecorderController.logEvent(TAG,
								LocalStrings.decode(""));
					} catch (Exception e) {
						RecorderController.logEvent(TAG, e.getMessage());
					}
					if (!started) {
						synchronized (lock) {
							RecorderController.logEvent(TAG,
									LocalStrings.decode(""));
							started = false; // call start failed
							lock.notify();
							return;
						}
					} else
						notifyStatus(2);

					break;
				}

				size = audioSource.getBufferSize();
				byte data[] = new byte[size];
				readCount = record.read(data, 0, size);
				if (aborted) {
					RecorderController.logEvent(TAG,
							LocalStrings.decode(""));
					break;
				}

				if (!started) {
					synchronized (lock) {
						RecorderController
								.logEvent(TAG,
										LocalStrings.decode(""));
						started = true;
						lock.notify();
					}
				}

				if (warmupReads < 2) {
					// the first read must deliver data, the first two reads are not stored
					if (++warmupReads == 1 && readCount == 0) {
						try {
							audioSource.stop();
						} catch (Exception e) {
							RecorderController.logEvent(TAG, e.getMessage());
						}
						if (!manualMode)
							CallInfo.setRecordingFailed(true);
						errorMessage = LocalStrings.decode("");
						notifyStatus(1);
						break;
					}
					RecorderController.logEvent(TAG, LocalStrings.decode("") + warmupReads
							+ LocalStrings.decode("") + readCount);
				} else {
					if (!((readCount == AudioRecord.ERROR_INVALID_OPERATION)
							|| (readCount == AudioRecord.ERROR_BAD_VALUE))) {

						try {
							// stop code 1 skips storing the data
							if (commandState != 1) {

								// audio callback receives the recorded samples
								try {
									callback = RecorderController.getInstance(
											null).getAudioCallback();
								} catch (Exception e) {
									callback = null;
									RecorderController.logEvent(TAG,
											e.getMessage());
								}

								if (firstChunk) {
									firstChunk = false;
									if (callback != null) {
										callback.onStart();
									}
								}
								writeEncoded(data, readCount);
								bytesWritten = bytesWritten + readCount;

								if (callback != null)
									callback.onAudioData(data, readCount);
							}

						} catch (Exception e) {
							errorMessage = e.getMessage();
							notifyStatus(1);
							break;
						}
					} else {
						String msg = LocalStrings.decode("");
						if (readCount == AudioRecord.ERROR_INVALID_OPERATION)
							msg = LocalStrings.decode("");

						try {
							audioSource.stop();
						} catch (Exception e) {
							RecorderController.logEvent(TAG, e.getMessage());
						}
						errorMessage = msg;
						notifyStatus(1);
						break;
					}
				}

			}
		}
	}
}
