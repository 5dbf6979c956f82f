/*
 * Keeps a sticky foreground service alive that turns call-state events from the event bus into
 * call recording, a record-control notification, a floating window and, when enabled, a
 * shake-to-record listener. It also carries out Google Drive work requested through app
 * broadcasts: uploads of a single song or of the whole list, and downloads of the "Call Recorder"
 * folder. Batch uploads walk the recording list one song per Drive callback, guarded by syncLock,
 * and each song's cloud status is written back to the Song table. A background HandlerThread
 * refreshes remote config every hour. onCreate registers the event bus and all receivers,
 * onDestroy undoes them and then tries to start the service again.
 */
package call.recorder.callrecorder.modules.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.commons.google.ApplyData;
import call.recorder.callrecorder.commons.google.GoogleAccessException;
import call.recorder.callrecorder.commons.google.GoogleDriveManager;
import call.recorder.callrecorder.commons.google.drive.DriveManager;
import call.recorder.callrecorder.commons.google.drive.entity.GoogleDriveFile;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.recording.event.ItemId;
import call.recorder.callrecorder.commons.recording.event.SessionInfo;
import call.recorder.callrecorder.commons.recording.event.SourceInfo;
import call.recorder.callrecorder.commons.recording.event.TrackInfo;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.external.floatview.AdManager;
import call.recorder.callrecorder.external.floatview.FloatWindowClickEvent;
import call.recorder.callrecorder.external.floatview.FloatWindowManager;
import call.recorder.callrecorder.external.floatview.LocalRecordEvent;
import call.recorder.callrecorder.external.floatview.LocalRecordStartEvent;
import call.recorder.callrecorder.external.floatview.LocalRecordStopEvent;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.SettingsKeys;
import call.recorder.callrecorder.modules.broadcast.CompletedBroadcastReceiver;
import call.recorder.callrecorder.modules.broadcast.HeadSetReceiver;
import call.recorder.callrecorder.modules.event.ClearDownloadNotifyEvent;
import call.recorder.callrecorder.modules.event.DownLoadStartEvent;
import call.recorder.callrecorder.modules.event.GoogleDriveDeleteEvent;
import call.recorder.callrecorder.modules.event.LoadingOnLineDataEvent;
import call.recorder.callrecorder.modules.event.TopAppEvent;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.network.NetWorkChangReceiver;
import call.recorder.callrecorder.network.merge.OnlineAudioMerger;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper2;
import call.recorder.callrecorder.util.RecordingRestorer;
import call.recorder.callrecorder.util.ShakeDetector;

import com.google.firebase.FirebaseApp;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallRecordService extends Service {
    /**
     * Created and registered only on Android O and later, so it stays null on older releases.
     */
    private CompletedBroadcastReceiver packageReceiver;
    private ServiceHandler serviceHandler;
    private MessageDispatcher messageHandler;
    private HeadSetReceiver headsetReceiver;
    /**
     * Set by events 2 and 3 for non-merge users and cleared by event 1; a shake starts a recording
     * only while this is true.
     */
    private boolean isCallPending = false;
    private ShakeDetector shakeDetector;
    /**
     * True once a shake has started a recording, so that event 1 knows to stop that recording.
     */
    private boolean isRecordingByShake = false;
    /**
     * True from event 2 or 3 until event 1; event 1 reads it to decide whether to hide the record
     * UI or, for merge users, to refresh online data.
     */
    private boolean isCallActive = false;
    /**
     * Position in the freshly queried song list for the batch upload. Callbacks and skips advance
     * it, and only the save-all action resets it to 0, so a login-triggered batch resumes where
     * the last one stopped.
     */
    private int uploadIndex = 0;
    /**
     * When true, the Drive callbacks only record the outcome and do not chain on to the next song.
     */
    private boolean isSingleUpload = false;
    /**
     * Shared by the receiver, the upload methods and the callbacks around uploadIndex,
     * isSingleUpload and status writes. Java monitors are reentrant, so the nested synchronized
     * calls between these methods do not block each other.
     */
    private Object syncLock = new Object();
    private NetWorkChangReceiver networkReceiver;

    /**
     * Drive listener created for each queued task. Upload outcomes are written to the song's
     * status (1 on success, 0 on failure), and in batch mode each callback starts the next upload,
     * so the batch moves forward one Drive result at a time. Downloads pass a null song.
     */
    class SaveToCloudCallback implements GoogleDriveManager.DriveOperationListener {
        ApplyData uploadTask;
        Song song;

        SaveToCloudCallback(ApplyData applyData, Song songRef) {
            uploadTask = applyData;
            song = songRef;
        }

        /**
         * On success: status 1 is stored in memory and in the table, a success broadcast is sent,
         * and an analytics event logs the file name and the network. The network is "WIFI" on
         * Wi-Fi, "mobileData" on mobile with the wifi-only preference off, and otherwise the key
         * is left out.
         */
        @Override
        public void onSuccess() {
            synchronized (syncLock) {
                if (song != null) {
                    song.mSaveToCloudStatus = 1;
                    updateCloudStatus(song, 1);
                    Intent intent1 = new Intent("save_to_cloud_successfully_action");
                    sendBroadcast(intent1);
                    Bundle bundle = new Bundle();
                    bundle.putString("google_drive_upload_file_name", getFileNameWithoutExtension(song.mUrl));
                    if (CommonUtils.isWifiConnected(getApplicationContext())) {
                        bundle.putString("google_drive_connected_net", "WIFI");
                    } else {
                        if (CommonUtils.isMobileConnected(getApplicationContext()) && !(Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_wifi_only", true)) {
                            bundle.putString("google_drive_connected_net", "mobileData");
                        }
                    }
                    AnalyticsLogger.logEvent(getApplicationContext(), "google_drive_upload_succeed", bundle);
                }
                if (!isSingleUpload) {
                    // A row deleted after backup has left the list: the next one is now at this index.
                    if (!(Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_delete_after_backup", false))
                        uploadIndex++;
                    uploadNextSong();
                }
            }
        }

        /**
         * On failure: status 0 and a failure broadcast. The index always advances here because a
         * failed song is never deleted, so it stays at its current position in the list.
         */
        @Override
        public void onFailure() {
            synchronized (syncLock) {
                if (song != null) {
                    song.mSaveToCloudStatus = 0;
                    updateCloudStatus(song, 0);
                    Intent intent2 = new Intent("save_to_cloud_failed_action");
                    sendBroadcast(intent2);
                }
                if (!isSingleUpload) {
                    uploadIndex++;
                    uploadNextSong();
                }
            }
        }

        /**
         * Only a null or empty listing is treated as a finished upload, handled like onSuccess
         * without the analytics event. A non-empty listing changes neither the song's status nor
         * the batch.
         */
        @Override
        public void onChildrenListed(List<GoogleDriveFile> children) {
            if (children == null || children.size() <= 0) {
                synchronized (syncLock) {
                    if (song != null) {
                        song.mSaveToCloudStatus = 1;
                        updateCloudStatus(song, 1);
                        Intent intent3 = new Intent("save_to_cloud_successfully_action");
                        sendBroadcast(intent3);
                    }
                    if (!isSingleUpload) {
                        if (!(Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_delete_after_backup", false))
                            uploadIndex++;
                        uploadNextSong();
                    }
                }
            }
        }

        /**
         * Clears the downloading flag, then adds the downloaded file to the recording library: on
         * scoped storage it is scanned and inserted at once, otherwise the insert is scheduled.
         * Any exception is printed and swallowed.
         */
        @Override
        public void onDownloaded(String filePath) {
            try {
                MmkvPrefs.put("google_drive_is_downloading", false);
                if (DurationFormatter.isScopedStorage()) {
                    RecordingRestorer.scanAndInsertFile(CallRecordService.this, new File(filePath));
                } else {
                    RecordingRestorer.scheduleInsertFile(CallRecordService.this, new File(filePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the four Drive actions. Every branch requires a signed-in account and a usable
     * network. Because && binds tighter than ||, that test reads Wi-Fi OR (mobile AND wifi-only
     * off), and since wifi-only defaults to true, mobile data alone is not enough by default.
     */
    private BroadcastReceiver driveActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            boolean isLoggedIn = GoogleSignInManager.getInstance().isSignedIn();
            if ("google_drive_login_successfully_action".equals(action)) {
                // After login a batch starts only when auto-save is on (default true). It
                // continues from the current uploadIndex rather than from 0.
                if (isLoggedIn && (Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_open_auto_save_to_cloud", true) && (CommonUtils.isWifiConnected(getApplicationContext()) || CommonUtils.isMobileConnected(getApplicationContext()) && !(Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_wifi_only", true))) {
                    synchronized (syncLock) {
                        isSingleUpload = false;
                        uploadNextSong();
                    }
                }
            } else if ("google_drive_save_specified_file_action".equals(action)) {
                // Single-song upload by the "songId" extra. The auto-save preference is not
                // checked here, and getExtras() must be non-null.
                if (isLoggedIn && (CommonUtils.isWifiConnected(getApplicationContext()) || CommonUtils.isMobileConnected(getApplicationContext()) && !(Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_wifi_only", true))) {
                    synchronized (syncLock) {
                        isSingleUpload = true;
                        // getLong returns 0 when the extra is missing, and that 0 is then looked
                        // up as an id.
                        Long songId2 = intent.getExtras().getLong("songId");
                        Song songItem = RecordDao.getSongById(getApplicationContext(), songId2);
                        uploadSong(songItem);
                    }
                }
            } else if ("google_drive_save_all_file_action".equals(action)) {
                // Save-all also needs the same ad/premium gate as shake recording: an interstitial
                // is allowed or the user is not premium-locked. It restarts the batch at index 0
                // and clears the downloading flag.
                if (isLoggedIn && (Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_open_auto_save_to_cloud", true) && (CommonUtils.isWifiConnected(getApplicationContext()) || CommonUtils.isMobileConnected(getApplicationContext()) && !(Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_wifi_only", true)) && (AdConfig.isInterstitialAdAllowed(ctx) || !DurationFormatter.isPremiumLocked(ctx))) {
                    synchronized (syncLock) {
                        uploadIndex = 0;
                        isSingleUpload = false;
                        uploadNextSong();
                        MmkvPrefs.put("google_drive_is_downloading", false);
                    }
                }
            } else if ("google_drive_download_file_action".equals(action)) {
                // Queues a listing/download of the "Call Recorder" folder as a type-4 task.
                if (isLoggedIn && (CommonUtils.isWifiConnected(getApplicationContext()) || CommonUtils.isMobileConnected(getApplicationContext()) && !(Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_wifi_only", true))) {
                    synchronized (syncLock) {
                        queueDriveDownload(getApplicationContext(), "Call Recorder");
                    }
                }
            }
        }
    };

    /**
     * The recorder's call module is set up before the event bus is registered, so call events
     * never reach an uninitialised module.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CallRecordService", "onCreate");
        messageHandler = MessageDispatcher.getInstance();
        RecorderManager.getInstance(getApplicationContext()).initCallModule();
        // The hourly refresh runs on this background-priority thread instead of the main thread.
        // onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("handler_thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.setName("CallRecordService->onCreate");
        handlerThread.start();
        serviceHandler = new ServiceHandler(handlerThread.getLooper());
        registerEventBus();
        registerDriveReceiver();
        registerPackageReceiver();
        registerHeadsetReceiver();
        registerNetworkReceiver();
        // Hourly remote config refresh
        if (!serviceHandler.hasMessages(101)) {
            serviceHandler.sendEmptyMessageDelayed(101, 3600000L);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The notification depends on merge-user status; a null result falls back to an empty
     * Notification so startForeground still gets one. START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification;
        if (DurationFormatter.isMergeUser(this)) {
            notification = DurationFormatter.buildForegroundNotification(this);
        } else {
            notification = CommonUtils.createDialToRecordNotification(this);
        }
        // Foreground notification id 10 is separate from the record-control id 120, so the two
        // never replace each other.
        startForeground(10, notification != null ? notification : new Notification());
        return START_STICKY;
    }

    /**
     * Starts the service only when no running service has this class name. On O and later it tries
     * startService first and falls back to startForegroundService if that throws, as background
     * starts may throw there. Any other exception is printed and ignored.
     */
    public static void ensureServiceRunning(Context context) {
        try {
            if (!CommonUtils.isServiceRunningByName(context, CallRecordService.class.getName())) {
                Intent serviceIntent = new Intent(context, CallRecordService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        context.startService(serviceIntent);
                    } catch (Exception e) {
                        context.startForegroundService(serviceIntent);
                    }
                } else {
                    context.startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto-record defaults to on, which means shake recording is off unless the user has turned
     * auto-record off.
     */
    private boolean isAutoRecordOn() {
        return (boolean) PreferenceStore.getValue(this, SettingsKeys.recordSoundKey, true);
    }

    private boolean isShakeEnabled() {
        return (boolean) PreferenceStore.getValue(this, "is_enable_shake", false);
    }

    /**
     * Checked first because EventBus throws when the same subscriber registers twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on each shake. It goes on only when auto-record is off, shake is enabled, the
     * ad/premium gate passes and a call is pending. It then sets the shake flag, vibrates, shows
     * the recording notification, tells the recorder this is a shake recording and posts the start
     * through a Handler on the calling thread's looper.
     */
    private void startRecordingByShake2() {
        Log.d("CallRecordService", "startRecordingByShake()  enter");
        if (isAutoRecordOn()) return;
        if (!isShakeEnabled()) return;
        // Returns only when interstitials are not allowed and the user is premium-locked; either
        // condition alone lets the recording proceed.
        if (!AdConfig.isInterstitialAdAllowed(this) && DurationFormatter.isPremiumLocked(this))
            return;
        if (!isCallPending) return;
        isRecordingByShake = true;
        AnalyticsLogger.logEvent(this, "record_by_shake");
        CommonUtils.vibrate(this);
        CommonUtils.showRecordingNotification(this, true);
        Log.d("CallRecordService", "startRecordingByShake ---> isRecording = " + RecorderManager.getInstance(getApplicationContext()).isRecording());
        RecorderManager.getInstance(getApplicationContext()).setShakeRecord(isRecordingByShake);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecorderManager.getInstance(getApplicationContext()).getCallModule().startRecording(getApplicationContext());
            }
        });
        Log.d("CallRecordService", "startRecordingByShake()  exit");
    }

    /**
     * Arms shake detection only for non-merge users with shake enabled and auto-record off. An
     * existing detector is reused and only restarted.
     */
    private void startShakeListener() {
        boolean enabled = isShakeEnabled();
        if (!enabled) return;
        if (isAutoRecordOn()) return;
        if (DurationFormatter.isMergeUser(getApplicationContext())) return;
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector(this);
            shakeDetector.setOnShakeListener(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake() {
                    startRecordingByShake2();
                }
            });
        }
        shakeDetector.start();
    }

    /**
     * Nulling the detector makes the next startShakeListener build a fresh one.
     */
    private void stopShakeListener() {
        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
    }

    /**
     * Runs on the main thread for each call-state event. Value 1 ends the call, 2 makes the call
     * active and may start recording, and 3 marks the call without recording for non-merge users.
     * Merge users instead get a service number copied and an overlay or data refresh. Each case
     * forwards message 5, 4 or 3 to the dispatcher, and any other value does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTelephonyState(ItemId itemId) {
        AppLog.logErrorMessage("service  onTelephonyState  object.getTelephonyState() = " + itemId.getValue());
        switch (itemId.getValue()) {
            case 1:
                // For merge users the outgoing service number (default
                // ApiConfig.servicePhoneNumber) becomes the local one. If a call was active,
                // TopAppEvent is posted at once, and 3 s later the online audio list is requested
                // and a loading event posted.
                if (DurationFormatter.isMergeUser(getApplicationContext())) {
                    MmkvPrefs.put("pref_local_service_num", MmkvPrefs.get("pref_outgoing_service_num", ApiConfig.servicePhoneNumber));
                    if (serviceHandler != null && isCallActive) {
                        serviceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OnlineAudioMerger.getInstance(getApplicationContext()).requestAudioList(true);
                                EventBus.getDefault().post(new LoadingOnLineDataEvent());
                            }
                        }, 3000L);
                        EventBus.getDefault().post(new TopAppEvent());
                    }
                } else {
                    // The float window and notification 120 are hidden under the same condition
                    // (shake off or auto-record on) under which event 2 shows them.
                    if (isCallActive) {
                        if (!AdConfig.isNativeAdAllowed(this)) {
                            AnalyticsLogger.logEvent(this, "call_state_idle");
                        }
                        boolean autoRecord = (boolean) PreferenceStore.getValue(this, SettingsKeys.recordSoundKey, true);
                        if (!isShakeEnabled() || autoRecord) {
                            hideRecordFloatWindow();
                            cancelRecordNotification();
                        }
                    }
                    Log.d("CallRecordService", "onTelephonyState ...  isRecordByShake = " + isRecordingByShake);
                    // Only a recording started by a shake is stopped here.
                    if (isRecordingByShake) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                RecorderManager.getInstance(CallRecordService.this).getCallModule().stopRecording(CallRecordService.this);
                            }
                        });
                    }
                    // Shake state is reset whether or not a call was active, so a shake after the
                    // call cannot start a recording.
                    stopShakeListener();
                    isCallPending = false;
                    isRecordingByShake = false;
                }
                isCallActive = false;
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(5));
                }
                break;
            case 2:
                isCallActive = true;
                if (!DurationFormatter.isMergeUser(getApplicationContext())) {
                    isCallPending = true;
                    startShakeListener();
                    // autoRecord is read when the event arrives, while the shake setting is read
                    // again inside the posted runnable.
                    boolean autoRecord = (boolean) PreferenceStore.getValue(this, SettingsKeys.recordSoundKey, true);
                    Handler handler2 = new Handler();
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            if (autoRecord) {
                                // If a recording is already running, it is stopped and restarted,
                                // so this call gets its own recording.
                                if (!RecorderManager.getInstance(CallRecordService.this).isRecording()) {
                                    RecorderManager.getInstance(CallRecordService.this).getCallModule().startRecording(CallRecordService.this);
                                } else {
                                    RecorderManager.getInstance(CallRecordService.this).getCallModule().stopRecording(CallRecordService.this);
                                    RecorderManager.getInstance(CallRecordService.this).getCallModule().startRecording(CallRecordService.this);
                                }
                            }
                            // With shake on and auto-record off, nothing is shown and recording
                            // waits for a shake.
                            if (!isShakeEnabled() || autoRecord) {
                                showRecordNotification();
                                showRecordFloatWindow();
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                if (audioManager != null) {
                                    // Sets the voice-call stream to its maximum; flags 0 means no
                                    // volume UI is shown.
                                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                                }
                                // A duration of 0 is Toast.LENGTH_SHORT.
                                me.drakeet.support.toast.ToastCompat.makeText(CallRecordService.this, getResources().getString(R.string.text_adjust_volume), 0).show();
                            }
                        }
                    });
                }
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(4));
                }
                break;
            case 3:
                isCallActive = true;
                if (DurationFormatter.isMergeUser(getApplicationContext())) {
                    // Merge users copy the incoming service number (default
                    // ApiConfig.backupServicePhoneNumber) and show the ad-backed local record
                    // window.
                    MmkvPrefs.put("pref_local_service_num", MmkvPrefs.get("pref_incoming_service_num", ApiConfig.backupServicePhoneNumber));
                    showLocalRecordFloatWindow();
                } else {
                    // For non-merge users this only marks the call as pending: recording waits for
                    // event 2 or a shake.
                    isCallPending = true;
                }
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3));
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordingStarted(SourceInfo object) {
        Log.d("CallRecordService", "service  onRecordingStarted...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordingComplete(SessionInfo object) {
        Log.d("CallRecordService", "service  onRecordingComplete...");
        // Switches the recording notification to its not-recording form once a recording
        // completes.
        CommonUtils.showRecordingNotification(getApplicationContext(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordingError(TrackInfo object) {
        Log.d("CallRecordService", "service  onRecordingError...");
    }

    /**
     * Shows the new-recording notification, then posts ClearDownloadNotifyEvent so that
     * subscribers clear any download notification. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DownLoadStartEvent(DownLoadStartEvent event) {
        if (event == null) return;
        CommonUtils.showNewRecordingNotification(getApplicationContext());
        EventBus.getDefault().post(new ClearDownloadNotifyEvent());
    }

    private void registerDriveReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("google_drive_save_specified_file_action");
        filter.addAction("google_drive_download_file_action");
        filter.addAction("google_drive_save_all_file_action");
        filter.addAction("google_drive_login_successfully_action");
        // On Android 13 and later the receiver is not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(driveActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(driveActionReceiver, filter);
        }
    }

    /**
     * Must follow registerDriveReceiver; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void unregisterDriveReceiver() {
        unregisterReceiver(driveActionReceiver);
    }

    /**
     * Single-song upload. It builds the same name, extension, date and MIME type as
     * uploadNextSong, but returns quietly on a null song, an empty path, a missing name or
     * extension, or status 1 (already uploaded), with no next song to move on to.
     */
    private void uploadSong(Song song) {
        synchronized (syncLock) {
            if (song == null) {
                return;
            }
            int saveToCloudStatus = song.mSaveToCloudStatus;
            String filePath = song.mUrl;
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            String baseFileName = getFileNameWithoutExtension(filePath);
            String uploadFileName = baseFileName;
            String contactName = song.mContactName;
            // The contact name is used only when it is set and differs from the "unknown" label;
            // otherwise the bare file name is used.
            if (!TextUtils.isEmpty(contactName) && !TextUtils.equals(contactName, getString(R.string.unknow))) {
                uploadFileName = buildDisplayName(contactName, baseFileName);
            }
            String fileExtension = getFileExtension(filePath);
            String dateString = getDateFromFileName(filePath);
            String mimeType = DriveManager.getMimeTypeFromUrl(filePath);
            if (TextUtils.isEmpty(uploadFileName) || TextUtils.isEmpty(fileExtension) || saveToCloudStatus == 1) {
                return;
            }
            queueCloudUpload(song, (Context) getApplicationContext(), filePath, uploadFileName, fileExtension, "Call Recorder", dateString, mimeType);
        }
    }

    /**
     * Each call queries the list again (favorites only when that preference is set), so
     * uploadIndex always indexes the current list. When the index reaches the end, the batch ends.
     */
    private void uploadNextSong() {
        synchronized (syncLock) {
            List<Song> songList = new ArrayList<>();
            songList.clear();
            boolean filterFavorite = (boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_favorite_only", false);
            songList.addAll(filterFavorite ? RecordDao.getFavoriteSongs(getApplicationContext()) : RecordDao.getActiveSongs(getApplicationContext()));
            if (songList.size() <= 0) return;
            if (songList.size() <= 0) return;
            if (uploadIndex >= songList.size()) return;
            Song song = songList.get(uploadIndex);
            if (song == null) return;
            int saveToCloudStatus = song.mSaveToCloudStatus;
            String filePath = song.mUrl;
            if (TextUtils.isEmpty(filePath)) return;
            String baseFileName = getFileNameWithoutExtension(filePath);
            String uploadFileName = baseFileName;
            String contactName = song.mContactName;
            if (!TextUtils.isEmpty(contactName) && !TextUtils.equals(contactName, getString(R.string.unknow))) {
                uploadFileName = buildDisplayName(contactName, baseFileName);
            }
            String fileExtension = getFileExtension(filePath);
            String dateString = getDateFromFileName(filePath);
            String mimeType = DriveManager.getMimeTypeFromUrl(filePath);
            if (TextUtils.isEmpty(uploadFileName) || TextUtils.isEmpty(fileExtension) || saveToCloudStatus == 1) {
                // Skip this song and continue with the next one
                uploadIndex++;
                // Each consecutive skip adds one level of recursion, and the reentrant lock lets
                // the nested call run.
                uploadNextSong();
                return;
            }
            queueCloudUpload(song, (Context) getApplicationContext(), filePath, uploadFileName, fileExtension, "Call Recorder", dateString, mimeType);
        }
    }

    /**
     * Builds a type-0 upload task whose time token comes from the upload name, attaches a callback
     * bound to the song, executes it, then marks the song as status 2 and broadcasts "saving".
     * With a null song nothing is executed. A GoogleAccessException is printed and leaves the
     * status unchanged.
     */
    private void queueCloudUpload(Song song, Context context, String filePath, String uploadFileName, String fileExtension, String rootFolder, String dateString, String mimeType) {
        synchronized (syncLock) {
            try {
                GoogleDriveManager gm = GoogleDriveManager.getInstance();
                String timeToken = RecordingRestorer.extractTimeToken(uploadFileName);
                ApplyData uploadTask = new ApplyData(0, filePath, timeToken, fileExtension, rootFolder, dateString, mimeType);
                if (song != null) {
                    SaveToCloudCallback listener = new SaveToCloudCallback(uploadTask, song);
                    gm.setListener(listener);
                    gm.execute(uploadTask);
                    song.mSaveToCloudStatus = 2;
                    updateCloudStatus(song, 2);
                    Intent intent = new Intent("saving_to_cloud_action");
                    sendBroadcast(intent);
                }
            } catch (GoogleAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a type-4 task carrying only the root folder. Its callback holds no song, so no status
     * is written, and the downloaded files arrive through onDownloaded.
     */
    private void queueDriveDownload(Context context, String rootFolder) {
        synchronized (syncLock) {
            try {
                GoogleDriveManager gm = GoogleDriveManager.getInstance();
                ApplyData downloadTask = new ApplyData(4, rootFolder);
                SaveToCloudCallback listener = new SaveToCloudCallback(downloadTask, null);
                gm.setListener(listener);
                gm.execute(downloadTask);
            } catch (GoogleAccessException e) {
                e.printStackTrace();
            }
        }
    }

    // The file name holds the date as yyyyMMdd starting at index 2; returns it as yyyy-MM-dd
    private String getDateFromFileName(String filePath) {
        // The path must contain a "/" and the file name a dot. Example: ".../ab12345678xy.m4a"
        // gives the first dot part "ab12345678xy", characters 2–9 are "12345678", and the result
        // is "1234-56-78". A name shorter than 10 characters makes substring throw, which is
        // caught and gives null.
        String[] pathParts = filePath.split("\\/");
        try {
            if (pathParts.length > 1) {
                String fileName = pathParts[pathParts.length - 1];
                if (!TextUtils.isEmpty(fileName)) {
                    String[] nameParts = fileName.split("\\.");
                    if (nameParts.length > 1) {
                        String datePart = nameParts[0].substring(2, 10);
                        String year = datePart.substring(0, 4);
                        String month = datePart.substring(4, 6);
                        String day = datePart.substring(6, 8);
                        return year + "-" + month + "-" + day;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the text before the first dot, not the last: "a.b.m4a" gives "a". It returns null
     * when the path has no "/" or the name has no dot.
     */
    private String getFileNameWithoutExtension(String filePath) {
        String[] pathParts = filePath.split("\\/");
        if (pathParts.length > 1) {
            String fileName = pathParts[pathParts.length - 1];
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            String[] nameParts = fileName.split("\\.");
            if (nameParts.length > 1) {
                return nameParts[0];
            }
        }
        return null;
    }

    // Appends the part of the file name between the last 'c' and the last 'n' to the contact name
    private String buildDisplayName(String contactName, String baseFileName) {
        String result = contactName;
        try {
            int startIndex = baseFileName.lastIndexOf("c") + 1;
            int endIndex = baseFileName.lastIndexOf("n");
            String numberPart = baseFileName.substring(startIndex, endIndex);
            result = new String(contactName + "_" + numberPart);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the text after the last dot: "a.b.m4a" gives "m4a". A trailing-dot name such as "a."
     * splits to one part and gives null.
     */
    private String getFileExtension(String filePath) {
        String[] pathParts = filePath.split("\\/");
        if (pathParts.length > 1) {
            String fileName = pathParts[pathParts.length - 1];
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            String[] nameParts = fileName.split("\\.");
            if (nameParts.length > 1) {
                return nameParts[nameParts.length - 1];
            }
        }
        return null;
    }

    /**
     * Writes the status only when a row with that song_id exists. On status 1 with
     * delete-after-backup on, rows with that file_url are deleted and GoogleDriveDeleteEvent is
     * posted; this deletion is why onSuccess leaves uploadIndex unchanged. Exceptions from the
     * delete are swallowed.
     */
    private void updateCloudStatus(Song song, int status) {
        synchronized (syncLock) {
            String songId = String.valueOf(song.mId);
            String[] selectionArgs = new String[]{songId};
            boolean exists = RecordDao.hasMatchingRows(getApplicationContext(), "Song", null, "song_id=?", selectionArgs, null);
            if (exists) {
                ContentValues values = new ContentValues();
                values.put("save_to_cloud_status", status);
                RecordDao.updateRecords(getApplicationContext(), "Song", values, "song_id=?", new String[]{String.valueOf(song.mId)});
            }
            try {
                if (status == 1) {
                    if ((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_delete_after_backup", false)) {
                        RecordDao.deleteRecords(getApplicationContext(), "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                        EventBus.getDefault().post(new GoogleDriveDeleteEvent());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registers once; the field guard keeps a second call from adding another receiver.
     */
    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            headsetReceiver = new HeadSetReceiver();
            registerReceiver(headsetReceiver, filter);
        }
    }

    /**
     * The field is cleared so that a later register call builds a new receiver.
     */
    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        headsetReceiver = null;
    }

    /**
     * On Android O and later, listens for package added or replaced. The "package" data scheme is
     * required because these broadcasts carry package: URIs, so without it the filter would match
     * nothing.
     */
    private void registerPackageReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (packageReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            packageReceiver = new CompletedBroadcastReceiver();
            registerReceiver(packageReceiver, filter);
        }
    }

    private void unregisterPackageReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * Launches a screen based on the user's state, in this order: no stored subscription content
     * opens the subscription page; no login uid opens login; missing phone permissions shows a
     * toast and restarts InitActivity in a cleared task; otherwise the record tips open.
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatWindowClickEvent(FloatWindowClickEvent event) {
        AnalyticsLogger.logEvent(this, "floating_record_click");
        String localSubsContent = MmkvPrefs.get("pref_crp_subs_content", "");
        if (TextUtils.isEmpty(localSubsContent)) {
            AnalyticsLogger.logEvent(this, "subs_floating_window_click");
            Intent intent1 = new Intent();
            intent1.setClass(this, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("recordPlan", "mergeRecord");
            intent1.putExtra("is_show_sub", true);
            safedk_CallRecordService_startActivity(this, intent1);
        } else if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))) {
            Intent intent2 = new Intent(this, MainActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("recordPlan", "mergeRecord");
            intent2.putExtra("is_show_login", true);
            safedk_CallRecordService_startActivity(this, intent2);
        } else if (!PermissionHelper2.hasPermissions(this, PermissionGroups.phonePermissions)) {
            me.drakeet.support.toast.ToastCompat.makeText(this, getResources().getString(R.string.request_phone_grant), 0).show();
            Intent intent3 = new Intent(this, InitActivity.class);
            intent3.putExtra("from", "floatBtn");
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            safedk_CallRecordService_startActivity(this, intent3);
        } else {
            Intent intent4 = new Intent(this, MainActivity.class);
            intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent4.putExtra("recordPlan", "mergeRecord");
            intent4.putExtra("is_show_record_tips", true);
            intent4.putExtra("show_record_tips_from", "floatBtn");
            safedk_CallRecordService_startActivity(this, intent4);
        }
    }

    /**
     * Toggles based on the recorder state when the click arrives. The posted runnable starts or
     * stops the recording, announces it with a start or stop event, and redraws notification 120
     * in the matching state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalRecordFloatWindowClickEvent(LocalRecordEvent event) {
        if (!RecorderManager.getInstance(this).isRecording()) {
            AnalyticsLogger.logEvent(this, "record_restart");
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RecorderManager.getInstance(CallRecordService.this).getCallModule().startRecording(CallRecordService.this);
                    EventBus.getDefault().post(new LocalRecordStartEvent());
                    updateRecordNotification(true);
                }
            });
        } else {
            AnalyticsLogger.logEvent(this, "record_stop");
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RecorderManager.getInstance(CallRecordService.this).getCallModule().stopRecording(CallRecordService.this);
                    EventBus.getDefault().post(new LocalRecordStopEvent());
                    updateRecordNotification(false);
                }
            });
        }
    }

    /**
     * Merge users with overlay permission only. If an ad is ready its view is shown; otherwise an
     * ad is loaded and nothing is shown this time.
     */
    private void showLocalRecordFloatWindow() {
        if (!DurationFormatter.isMergeUser(getApplicationContext())) {
            return;
        }
        boolean showFloat = DurationFormatter.canDrawOverlays(getApplicationContext());
        if (!showFloat) return;
        AdManager adManager = AdManager.getInstance(getApplicationContext());
        if (adManager != null) {
            if (adManager.isAdReady()) {
                adManager.getView().show();
            } else {
                adManager.loadAd(getApplicationContext());
            }
        }
    }

    /**
     * Needs overlay permission. An existing float view is shown again; otherwise the manager
     * creates and shows one.
     */
    private void showRecordFloatWindow() {
        boolean showFloat = DurationFormatter.canDrawOverlays(getApplicationContext());
        if (!showFloat) return;
        AnalyticsLogger.logEvent(this, "float_window_record_show");
        FloatWindowManager floatWindowManager = FloatWindowManager.getInstance(getApplicationContext());
        if (floatWindowManager != null) {
            if (floatWindowManager.isShowing()) {
                floatWindowManager.getFloatView().show();
            } else {
                floatWindowManager.show(getApplicationContext());
            }
        }
    }

    private void hideRecordFloatWindow() {
        boolean showFloat = DurationFormatter.canDrawOverlays(getApplicationContext());
        if (!showFloat) return;
        FloatWindowManager floatWindowManager = FloatWindowManager.getInstance(getApplicationContext());
        if (floatWindowManager != null) {
            floatWindowManager.hide();
        }
    }

    /**
     * Show, update and cancel all use id 120, so each replaces or removes the same record-control
     * notification.
     */
    private void showRecordNotification() {
        AnalyticsLogger.logEvent(this, "notification_record_show");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = CommonUtils.showRecordControlNotification(this);
        notificationManager.notify(120, notification);
    }

    private void updateRecordNotification(boolean isRecording) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = CommonUtils.showRecordControlNotificationForState(this, isRecording);
        notificationManager.notify(120, notification);
    }

    private void cancelRecordNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(120);
    }

    /**
     * Registers once for the Wi-Fi state, network state and connectivity-change actions.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkChangReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * The field is cleared so the receiver can be registered again.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        networkReceiver = null;
    }

    /**
     * Unsubscribes and unregisters everything onCreate set up, removes pending messages before
     * quitting the looper so the hourly refresh stops, and removes the foreground notification
     * before asking for a restart.
     */
    @Override
    public void onDestroy() {
        unregisterEventBus();
        unregisterDriveReceiver();
        stopShakeListener();
        unregisterPackageReceiver();
        unregisterHeadsetReceiver();
        unregisterNetworkReceiver();
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.getLooper().quit();
        stopForeground(true);
        // Try to bring the service back up right away
        try {
            ensureServiceRunning(this);
        } catch (Exception e) {
        }
        super.onDestroy();
        Log.d("CallRecordService", "onDestroy");
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Every activity launch in this service goes through this helper, which logs a fixed string
     * first and ignores a null intent.
     */
    public static void safedk_CallRecordService_startActivity(CallRecordService callRecordService, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/service/CallRecordService;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        callRecordService.startActivity(intent);
    }

    /**
     * Runs on the background HandlerThread and acts only on message 101, the hourly remote-config
     * refresh.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                try {
                    // The fetch runs only when a Firebase app has been initialised. The
                    // hasMessages guard then keeps a single refresh pending and re-arms it for
                    // another hour.
                    if (!FirebaseApp.getApps(CallRecorderApplication.getInstance()).isEmpty()) {
                        RemoteConfigManager.getInstance().fetchConfig2();
                    }
                    if (!serviceHandler.hasMessages(101)) {
                        serviceHandler.sendEmptyMessageDelayed(101, 3600000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
