package com.milelia.call.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import call.recorder.automatic.acr.R;

import com.milelia.call.core.CallInfo;
import com.milelia.call.format.FileFormat;
import com.milelia.call.recording.AudioSource;
import com.milelia.call.recording.CallAudioRecorder;
import com.milelia.call.recording.CallMediaRecorder;
import com.milelia.call.recording.CallMonitor;
import com.milelia.call.recording.OutputConfig;
import com.milelia.call.recording.Recorder;
import com.milelia.call.recording.RecorderListener;
import com.milelia.call.services.CallRecorderService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The call recording module as the app sees it. It follows the phone state broadcasts and reports
 * them (onPhoneStateIntent, onTelephonyState, onPhoneNumber, onMissedCall); startRecording records
 * the call through CallAudioRecorder (or the platform recorder for the MediaRecorder strategy)
 * until the call ends or stopRecording, and the finished file goes to onRecordingComplete.
 */
public class RecorderFacade {

	public static final int STRATEGY_DEFAULT = -1;
	public static final int STRATEGY_MICROPHONE = 1;
	public static final int STRATEGY_VOICE_CALL = 2;
	public static final int STRATEGY_MEDIA_RECORDER = 3;
	public static final int STRATEGY_NATIVE = 4;
	public static final int STRATEGY_SPECIAL = 5;

	private static final String TAG = "RecorderFacade";
	private static final String CHANNEL_ID = "call_recorder_module";

	private static volatile RecorderFacade instance;

	private final Context context;
	private final CallMonitor callMonitor = new CallMonitor();
	private RecordingListener listener;
	private File outputDir;
	private int recordStrategy = STRATEGY_DEFAULT;
	private int outgoingDelay = 1; // seconds
	private int incomingDelay = 1; // seconds
	private int volume = 1;
	private int gain = 1;
	private boolean enabled = true;

	// notification: as set for the start, and as last broadcast while recording
	private int startIcon;
	private String startTitle, startText, startStatus;
	private int infoIcon;
	private String infoTitle, infoText, infoStatus, infoTicker;

	private Recorder recorder;
	private boolean manualMode = false;
	private boolean stopping = false;
	private boolean restartPending = false;
	private long startTime = 0;

	private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			handlePhoneIntent(intent);
		}
	};

	public static RecorderFacade getInstance(Context context) {
		if (instance == null) {
			synchronized (RecorderFacade.class) {
				if (instance == null) {
					instance = new RecorderFacade(context);
				}
			}
		}
		return instance;
	}

	private RecorderFacade(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		RecorderController.getInstance(this.context);
		outputDir = new File(this.context.getFilesDir(), "recordings");
		IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		this.context.registerReceiver(phoneStateReceiver, filter);
	}

	// ---------------------------------------------------------------- settings

	/** where finished recordings are written */
	public void setOutputDir(File dir) {
		outputDir = dir;
	}

	/** the module's event log */
	public void setCallRecordLogFile(File file) {
		RecorderController.setLogFile(file);
	}

	/** hands the samples to RecorderController's audio callback while recording */
	public void setMonitoring(boolean monitoring) {
		RecorderController.getInstance(context).setMonitoring(monitoring);
	}

	/** the platform's noise suppressor and automatic gain control on the recorded source */
	public void setAudioFlags(boolean noiseSuppression, boolean gainControl) {
		CallInfo.setAudioEffects(noiseSuppression, gainControl);
	}

	/** volume and gain both scale the recorded samples; 1 and 1 keep them as recorded */
	public void setVolume(int volume) {
		this.volume = volume;
		CallInfo.setGain(this.volume * gain);
	}

	public void setGain(int gain) {
		this.gain = gain;
		CallInfo.setGain(volume * this.gain);
	}

	/** switch the speakerphone on for the recording */
	public void setSpeakerOn(boolean on) {
		CallInfo.setSpeakerEnforced(on);
	}

	/**
	 * Enables (true) or disables (false) recording; the phone state is reported either way.
	 */
	public void setSilent(boolean enabled) {
		this.enabled = enabled;
	}

	/** -1 default, 1 microphone, 2 voice call, 3 MediaRecorder, 4 native, 5 special */
	public void setRecordStrategy(int strategy) {
		recordStrategy = strategy;
	}

	/** 1 AMR, 2 WAV, 3 AAC, 4 MP3 */
	public void setAudioFileFormat(int formatId) {
		CallInfo.setFileFormat(FileFormat.fromId(formatId));
	}

	/** seconds to wait after an outgoing call went off-hook before recording */
	public void setOutgoingDelay(int seconds) {
		outgoingDelay = seconds;
	}

	/** seconds to wait after an incoming call was answered before recording */
	public void setIncomingDelay(int seconds) {
		incomingDelay = seconds;
	}

	/** the notification shown when a recording starts */
	public void setStartInfo(int iconRes, String title, String text, String status) {
		startIcon = iconRes;
		startTitle = title;
		startText = text;
		startStatus = status;
	}

	/** updates the notification of the recording in progress */
	public void broadcastInfo(Context ctx, int iconRes, String title, String text, String ticker) {
		infoIcon = iconRes;
		infoTitle = title;
		infoText = text;
		infoStatus = null;
		infoTicker = ticker;
		if (CallRecorderService.isRunning()) {
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null)
				manager.notify(CallRecorderService.NOTIFICATION_ID, buildNotification(ctx));
		}
	}

	public void setListener(RecordingListener listener) {
		this.listener = listener;
	}

	public synchronized boolean isRecording() {
		return recorder != null;
	}

	// ---------------------------------------------------------------- recording

	/**
	 * Records the current call. Without an off-hook call the recording is manual: it ends on
	 * stopRecording or when a call that follows ends.
	 */
	public synchronized void startRecording(Context ctx) {
		if (!enabled) {
			RecorderController.logEvent(TAG, "recording is disabled");
			return;
		}
		if (recorder != null) {
			// a recording being stopped is handed over first, then a new one starts
			if (stopping)
				restartPending = true;
			return;
		}
		FileFormat format = CallInfo.getFileFormat();
		manualMode = callMonitor.getCallState() != 1;
		if (!outputDir.exists())
			outputDir.mkdirs();
		String fileName = "rec_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
				+ format.getExtension();
		if (recordStrategy == STRATEGY_MEDIA_RECORDER && (format == FileFormat.AMR || format == FileFormat.AAC))
			recorder = new CallMediaRecorder(context, callMonitor, manualMode);
		else
			recorder = new CallAudioRecorder(context, callMonitor, manualMode);
		recorder.configure(outputDir.getAbsolutePath(), fileName, format, sourceFor(recordStrategy));
		int delay = callMonitor.getDirection() == CallMonitor.DIRECTION_INCOMING ? incomingDelay : outgoingDelay;
		recorder.setWaitTimeout(manualMode ? 0 : delay * 1000);
		stopping = false;
		restartPending = false;
		startTime = 0;
		CallInfo.setRecordingFailed(false);
		CallInfo.setActiveSource(-1);
		infoIcon = startIcon;
		infoTitle = startTitle;
		infoText = startText;
		infoStatus = startStatus;
		infoTicker = null;
		RecorderController.logEvent(TAG, "start " + fileName + " strategy " + recordStrategy
				+ (manualMode ? " manual" : " call"));

		final Recorder current = recorder;
		recorder.start(new RecorderListener() {
			@Override
			public void onStarted() {
				onRecorderStarted(current);
			}

			@Override
			public void onFinished(OutputConfig config) {
				onRecorderFinished(current, config);
			}

			@Override
			public void onError(String error) {
				onRecorderError(current, error);
			}
		}, context);
		CallRecorderService.start(context);
	}

	/**
	 * Ends the recording in progress; the file is handed over as when the call ends.
	 */
	public synchronized void stopRecording(Context ctx) {
		if (recorder == null)
			return;
		stopping = true;
		recorder.setStopCode(manualMode ? 2 : 3);
		synchronized (CallRecorderService.stateLock) {
			CallRecorderService.stateLock.notifyAll();
		}
	}

	private int sourceFor(int strategy) {
		switch (strategy) {
			case STRATEGY_MICROPHONE:
			case STRATEGY_MEDIA_RECORDER:
				return MediaRecorder.AudioSource.MIC;
			case STRATEGY_VOICE_CALL:
				return MediaRecorder.AudioSource.VOICE_CALL;
			case STRATEGY_NATIVE:
				return AudioSource.SOURCE_NATIVE;
			case STRATEGY_SPECIAL:
				return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
			default:
				// falls back to the microphone when it does not open
				return MediaRecorder.AudioSource.VOICE_RECOGNITION;
		}
	}

	private void onRecorderStarted(Recorder current) {
		int modeVerified;
		int effectiveStrategy;
		synchronized (this) {
			if (current != recorder)
				return;
			startTime = System.currentTimeMillis();
			if (current instanceof CallMediaRecorder) {
				modeVerified = 1;
				effectiveStrategy = STRATEGY_MEDIA_RECORDER;
			} else {
				int wanted = current.getConfig().getSourceType();
				if (wanted == AudioSource.SOURCE_NATIVE)
					wanted = MediaRecorder.AudioSource.VOICE_CALL;
				int active = CallInfo.getActiveSource();
				modeVerified = active == wanted ? 1 : 0;
				// the microphone records after a fallback, and for MediaRecorder with WAV or MP3
				if (active == MediaRecorder.AudioSource.MIC
						&& (modeVerified == 0 || recordStrategy == STRATEGY_MEDIA_RECORDER))
					effectiveStrategy = STRATEGY_MICROPHONE;
				else
					effectiveStrategy = recordStrategy;
			}
		}
		RecorderController.logEvent(TAG, "started, strategy " + effectiveStrategy);
		if (listener != null)
			listener.onRecordingStarted(callMonitor.getNumber(), modeVerified, effectiveStrategy);
	}

	private void onRecorderFinished(Recorder current, OutputConfig config) {
		current.release();
		long started;
		boolean restart;
		synchronized (this) {
			started = startTime;
			restart = restartPending;
			if (current == recorder) {
				recorder = null;
				stopping = false;
				restartPending = false;
			}
		}
		if (!restart)
			CallRecorderService.stop(context);
		File file = config.getFile();
		int duration = durationOf(config, started);
		String number = callMonitor.getNumber();
		if (TextUtils.isEmpty(number))
			number = CallMonitor.PRIVATE_NUMBER;
		RecorderController.logEvent(TAG, "finished " + file + ", " + duration + " ms");
		if (listener != null)
			listener.onRecordingComplete(file, duration, number, callMonitor.getCallWaitingNumbers(),
					callMonitor.getDirection());
		if (restart)
			startRecording(context);
	}

	private void onRecorderError(Recorder current, String error) {
		current.release();
		current.deleteOutput();
		boolean restart;
		synchronized (this) {
			restart = restartPending;
			if (current == recorder) {
				recorder = null;
				stopping = false;
				restartPending = false;
			}
		}
		if (!restart)
			CallRecorderService.stop(context);
		RecorderController.logEvent(TAG, "error: " + error);
		if (listener != null)
			listener.onRecordingError(error);
		if (restart)
			startRecording(context);
	}

	/**
	 * From the PCM bytes recorded when the recorder counted them, else from the time it ran.
	 */
	private static int durationOf(OutputConfig config, long started) {
		int bytesPerSecond = config.getSampleRate() * Math.max(config.getChannels(), 1)
				* Math.max(config.getBitsPerSample(), 8) / 8;
		if (config.getBitRate() > 0 && bytesPerSecond > 0)
			return (int) (config.getBitRate() * 1000L / bytesPerSecond);
		return started > 0 ? (int) (System.currentTimeMillis() - started) : 0;
	}

	// ---------------------------------------------------------------- phone state

	private void handlePhoneIntent(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			callMonitor.onOutgoingCall(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			if (listener != null && callMonitor.takeNewNumber())
				listener.onPhoneNumber(callMonitor.getNumber());
			return;
		}
		if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
			return;
		if (listener != null)
			listener.onPhoneStateIntent(intent);
		int state = callMonitor.onPhoneState(intent.getStringExtra(TelephonyManager.EXTRA_STATE),
				intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
		String number = callMonitor.getNumber();
		if (listener != null && callMonitor.takeNewNumber())
			listener.onPhoneNumber(number);
		if (state == 0)
			return;
		RecorderController.logEvent(TAG, "telephony state " + state);
		if (listener != null)
			listener.onTelephonyState(state);
		if (state == 1) {
			if (listener != null && callMonitor.isMissedCall())
				listener.onMissedCall(number);
			// a manual recording ends with the call as well
			boolean manualRunning;
			synchronized (this) {
				manualRunning = recorder != null && manualMode;
			}
			if (manualRunning)
				stopRecording(context);
		}
	}

	// ---------------------------------------------------------------- notification

	/** the module's notification, as last set by setStartInfo or broadcastInfo */
	public Notification buildNotification(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						ctx.getString(R.string.recorder_channel_name), NotificationManager.IMPORTANCE_LOW));
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(infoIcon != 0 ? infoIcon : R.mipmap.callrecorderlogo)
				.setContentTitle(!TextUtils.isEmpty(infoTitle) ? infoTitle : ctx.getString(R.string.app_name))
				.setContentText(!TextUtils.isEmpty(infoText) ? infoText : ctx.getString(R.string.recorder_notification_text))
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_LOW);
		if (!TextUtils.isEmpty(infoStatus))
			builder.setSubText(infoStatus);
		if (!TextUtils.isEmpty(infoTicker))
			builder.setTicker(infoTicker);
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (launch != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				flags |= PendingIntent.FLAG_IMMUTABLE;
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, flags));
		}
		return builder.build();
	}
}
