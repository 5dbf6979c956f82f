/*
 * Coordinates two ways of recording: voice memos made through an AudioRecorder that this singleton
 * holds, and phone calls made by the RecorderFacade call module, whose listener feeds call events
 * back in. Both paths post messages to one Handler. Message 1004 runs saveMediaFile2, which has
 * the media scanner index the file, fills the scanned Song from currentSong, and inserts it
 * through RecordDao. The save then sends 4 or 5, which runs destroy and tells the RecordListener
 * the result. Fields such as recording, failed, resetPending, resumable, filePath and filePaths
 * are shared by the handler, the listener callbacks and worker threads, so the order of start,
 * recorder events, stop and save matters.
 */
package call.recorder.callrecorder.commons.audio.format;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.recording.event.ItemId;
import call.recorder.callrecorder.commons.recording.event.SessionInfo;
import call.recorder.callrecorder.commons.recording.event.SourceInfo;
import call.recorder.callrecorder.commons.recording.event.TrackInfo;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.ContactObject;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.ContactLookup;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.song.SongQuery;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.pinnedlistview.SearchTask;
import call.recorder.callrecorder.external.pinnedlistview.TaskRunner;
import call.recorder.callrecorder.modules.SettingsKeys;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DateUtils;
import call.recorder.callrecorder.util.DeviceInfoReporter;
import call.recorder.callrecorder.util.PhoneNumberHelper;

import com.milelia.call.control.RecorderFacade;
import com.milelia.call.control.RecordingListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecorderManager {
    /**
     * combineInputs creates this runner on first use and reuses it, and destroy cancels it, which
     * stops a merge that is still pending.
     */
    public TaskRunner taskExecutor;
    private Context context;
    private volatile int status = 0;
    /**
     * Path of the file that will be saved. prepareSong sets it per segment, combineInputs replaces
     * it with the merged file, and combineRecordInfo sets it to the renamed call file.
     * saveMediaFile2 reads it, and destroy empties it.
     */
    private String filePath;
    private String saveDir;
    /**
     * This is static and overwritten on each completed call with the extension of the format
     * chosen in the settings, so it holds the value from the most recent call.
     */
    private static String fileExtension = ".wav";
    private AudioRecorder recorder;
    /**
     * Read from the "record_mode" preference in the constructor and again in prepareSong. Only 0
     * sends start, stop and pause to the AudioRecorder. With any other value those three methods
     * only log.
     */
    private int recordMode = 0;

    /**
     * Metadata for the recording in progress. prepareSong or combineRecordInfo sets it,
     * saveMediaFile2 copies its number, name, direction and channel into the scanned row, and
     * destroy clears it.
     */
    private Song currentSong;
    /**
     * True from a 1001 or 1003 message until a pause, failure or destroy. onPhoneStateIntent also
     * reads it to decide whether to capture the caller's number.
     */
    private boolean recording = false;
    /**
     * Set by messages 0 and 6. While it is set, saveMediaFile2 skips the media scan and reports
     * failure (5) at once.
     */
    private boolean failed = false;
    /**
     * True when the current song's channel is 2. It decides whether stop merges segments, and
     * whether call errors and telephony state 1 leave the recording state alone.
     */
    private boolean voiceChannel = false;
    /**
     * Telephony state 2 sets it and state 1 clears it. Together with PAUSE_STATE it makes a new
     * start throw away the paused segment and not extend it.
     */
    private boolean resumable = false;
    /**
     * If this is set when a 1001 start message arrives, the listener still hears onRecordStarted,
     * but state then falls straight back to idle. It is set by call errors and telephony state 1,
     * and cleared by states 2 and 3 and by startMediaRecord.
     */
    private boolean resetPending = false;
    private long startTime = 0;
    private long stopTime = 0;
    /**
     * Duration used for channel 2 recordings when the scanned row reports 0. The metadata duration
     * read from the file still overrides it when that is positive.
     */
    private int presetDuration = 0;
    /**
     * Incoming number taken from the last off-hook phone-state broadcast that arrived while not
     * recording. onRecordingComplete uses it in place of "Private Number".
     */
    private String callerNumber = "";
    /**
     * Set in combineRecordInfo when the call's number was private or empty. After a save it only
     * picks which analytics event is logged.
     */
    private boolean numberMissing = false;

    /**
     * Used only to build analytics event names. The scan-based save path resets it after each
     * attempt, and destroy resets it too.
     */
    private boolean shakeRecord = false;
    private boolean addToMusicLibrary = false;
    /**
     * Voice memo segment paths, in recording order. Each prepareSong appends one, and stop merges
     * them when there is more than one.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RecorderManager instance;

    /**
     * Created lazily by initCallModule through getCallModule and then kept for the life of the
     * singleton.
     */
    private RecorderFacade callModule;

    private AudioRecorder.RecorderState recordState = AudioRecorder.RecorderState.IDLE_STATE;

    /**
     * Last non-empty number or name passed to setFallbackNumber. combineRecordInfo uses it when
     * the call's own number is private or empty.
     */
    private String fallbackNumber = "";

    RecordListener listener;

    /**
     * Only the first call's context is used, reduced to the application context so the singleton
     * holds no Activity. Later calls return the same instance whatever they pass.
     */
    public static RecorderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecorderManager.class) {
                if (instance == null) {
                    instance = new RecorderManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way in. The record mode read here is read again in
     * prepareSong before each segment.
     */
    private RecorderManager(Context context) {
        this.context = context;
        recordMode = (int) PreferenceStore.getValue(context,"record_mode",0);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * The Handler is built without an explicit Looper, so it binds to the looper of the thread
     * that first creates the singleton, and every case below runs on that thread in order.
     * Returning false lets the message go on to the Handler's own handleMessage, which does
     * nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    AppLog.logDebug("EVENT_PREPARE ----> prepare() ok");
                    break;
                case 1001:
                    // Start confirmation, sent by the AudioRecorder or by the call module's
                    // onRecordingStarted. A stale paused segment that may be resumed is discarded
                    // first, with the listener told the save failed.
                    AppLog.logDebug("EVENT_START_RECORDING ----> start() ok : mIsRecording = " + recording +
                            "  mIsResetData = " + resetPending + "   mIsFailed = " + failed);
                    if (!recording) {
                        if (recordState == AudioRecorder.RecorderState.PAUSE_STATE && resumable) {
                            AppLog.logDebug("EVENT_START_RECORDING   RecordState.PAUSE_STATE");
                            voiceChannel = false;
                            currentSong = null;
                            if (listener != null) {
                                listener.onSaveFailed();
                            }
                            StoragePaths.deleteFileByPath(filePath);
                        }
                        // Marks the session as live and stamps startTime, which saveMediaFile2
                        // later uses as the call duration when the row has none.
                        recording = true;
                        failed = false;
                        startTime = System.currentTimeMillis();
                        recordState = AudioRecorder.RecorderState.RECORDING_STATE;
                        if (listener != null) {
                            listener.onRecordStarted();
                        }
                        // A pending reset still lets the listener see the start, then undoes the
                        // state. For example, a call error earlier sets resetPending, this 1001
                        // arrives, recording becomes true and then false again, and the state ends
                        // as IDLE.
                        if (resetPending) {
                            AppLog.logDebug("reset data -------------- reset");
                            recording = false;
                            recordState = AudioRecorder.RecorderState.IDLE_STATE;
                            resetPending = false;
                        }
                    }
                    break;
                // Pause leaves filePath and filePaths as they are, so a later start can either add
                // a segment or, when resumable, discard the paused one.
                case 1005:
                    AppLog.logDebug("EVENT_PAUSE_RECORDING ----> Pause current recording");
                    recordState = AudioRecorder.RecorderState.PAUSE_STATE;
                    recording = false;
                    if (listener != null) {
                        listener.onRecordPaused();
                    }
                    break;
                // Sent after a voice memo merge and after a call file has been moved. stopTime is
                // recorded before saving so the call duration fallback is stopTime minus
                // startTime.
                case 1004:
                    AppLog.logDebug("EVENT_STOP_RECORDING ----> Stop current recording  mIsRecording = " + recording);
                    stopTime = System.currentTimeMillis();
                    saveMediaFile2();
                    break;
                case 1002:
                    AppLog.logDebug("EVENT_RELEASE ---->   release() ok  : mIsRecording = " + recording);
                    break;
                // Progress report. It forces the state to RECORDING without touching startTime or
                // the listener.
                case 1003:
                    AppLog.logDebug("EVENT_RECORDING ----> Recording is currently in progress  mIsRecording = " + recording);
                    recording = true;
                    recordState = AudioRecorder.RecorderState.RECORDING_STATE;
                    break;
                // The recorder's own failure. Setting failed makes the next save report 5 without
                // scanning.
                case 0:
                    AppLog.logDebug("EVENT_MEDIA_RECORDING_FAILED_ERROR ----> recording error : mIsRecording = " + recording +
                            "  mIsFailed = " + failed);
                    failed = true;
                    recording = false;
                    if (listener != null) {
                        listener.onRecordFailed();
                    }
                    break;
                // A listener-side error still tries to save whatever was written to filePath.
                case 1:
                    AppLog.logDebug("EVENT_MEDIA_LISTENER_ERROR ----> recording error at listener");
                    saveMediaFile2();
                    break;
                // This only clears failed. No state change or listener call follows.
                case 2:
                    AppLog.logDebug("EVENT_SD_NOT_EXIST_ERROR ----> sd not exist : mIsFailed = " + failed);
                    failed = false;
                    break;
                case 3:
                    AppLog.logDebug("EVENT_SD_NOT_ENOUGH_MEMORY ----> sd not enough memory");
                    break;
                // Save success. destroy runs before the listener is told, so the listener sees the
                // cleared state. Case 5 follows the same order for a failed save.
                case 4:
                    AppLog.logDebug("EVENT_SAVE_AUDIO_INFO_TO_DB_SUCCESS ----> success");
                    destroy();
                    if (listener != null) {
                        listener.onSaveSucceeded();
                    }
                    break;
                case 5:
                    AppLog.logDebug("EVENT_SAVE_AUDIO_INFO_TO_DB_FAILED ----> success");
                    destroy();
                    if (listener != null) {
                        listener.onSaveFailed();
                    }
                    break;
                case 6:
                    AppLog.logDebug("EVENT_LOCAL_RECORD_FAILED_ERROR ----> local recording error : mIsRecording = " + recording +
                            "  mIsFailed = " + failed);
                    failed = true;
                    recording = false;
                    if (listener != null) {
                        listener.onRecordFailed();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The song must be non-null. Each call appends a new segment path, and the list is emptied
     * only by destroy.
     */
    public void prepareSong(Song song) {
        currentSong = song;
        // Each segment gets its own freshly named AMR file in the local audio directory, with the
        // name built from direction, number and channel.
        filePath = StoragePaths.getLocalAudioDir(context) +
                StoragePaths.buildRecordFileName(currentSong.mPhoneIsIncoming, currentSong.mPhoneNumber, currentSong.mRecorderChannel, FileFormat.extensionAmr);
        filePaths.add(filePath);
        AppLog.logDebug("init song = " + currentSong.toString());
        AppLog.logDebug("mFilePath = " + filePath);
        AppLog.logDebug("mFilePathList.size() = " + filePaths.size());
        addToMusicLibrary = (boolean) PreferenceStore.getValue(context,"is_add_music_library",false);
        recordMode = (int) PreferenceStore.getValue(context,"record_mode",0);
        // Channel 2 marks a voice memo. Only those can be merged from several segments on stop.
        if (currentSong.mRecorderChannel == 2) {
            voiceChannel = true;
        } else {
            voiceChannel = false;
        }
    }

    /**
     * Resets the per-recording state. It does not touch resumable, resetPending, startTime,
     * stopTime, callerNumber or fallbackNumber, which carry over into the next session. The
     * recorder is only dropped as a reference.
     */
    public void destroy() {
        AppLog.logDebug("destroy()");
        currentSong = null;
        if (recorder != null) {
            recorder = null;
        }
        failed = false;
        recording = false;
        shakeRecord = false;
        voiceChannel = false;
        filePath = "";
        filePaths.clear();
        presetDuration = 0;
        recordState = AudioRecorder.RecorderState.IDLE_STATE;
        numberMissing = false;
        // cancel(true) also covers a merge queued by combineInputs that has not yet run.
        if (taskExecutor != null) {
            taskExecutor.cancel(true);
        }
    }

    /**
     * When a paused segment may be resumed, its file is deleted and removed from filePaths, and
     * the listener hears onSaveFailed before the new segment starts. Otherwise the new segment is
     * added to those already in filePaths.
     */
    public void start(Song song){
        if (recordState == AudioRecorder.RecorderState.PAUSE_STATE && resumable) {
            voiceChannel = false;
            currentSong = null;
            if (listener != null) {
                listener.onSaveFailed();
            }
            StoragePaths.deleteFileByPath(filePath);
            filePaths.remove(filePath);
            recordState = AudioRecorder.RecorderState.IDLE_STATE;
        }
        prepareSong(song);
        startRecord();
    }

    /**
     * Only record mode 0 has a recorder. In any other mode nothing starts, and no handler message
     * follows.
     */
    private void startRecord() {
        AppLog.logDebug("RecorderManager startRecord() Enter" +
                "    mIsRecording = " + recording);
        if (recordMode == 0) {
            startMediaRecord();
        }
        AppLog.logDebug("RecorderManager startRecord() Exit");
    }

    public void stopRecord() {
        AppLog.logDebug("RecorderManager stopRecord() Enter");
        if (recordMode == 0) {
            stopMediaRecord();
        }
        AppLog.logDebug("RecorderManager stopRecord() Exit");
    }

    /**
     * Pausing keeps the current segment. The 1005 handler message, not this method, updates
     * recordState and recording.
     */
    public void pauseRecord2() {
        AppLog.logDebug("RecorderManager pauseRecord() Enter");
        if (recordMode == 0) {
            pauseMediaRecord();
        }
        AppLog.logDebug("RecorderManager pauseRecord() Exit");
    }

    /**
     * Each segment gets a new AudioRecorder that writes to the current filePath and reports
     * through the shared handler. resetPending is cleared so that a reset left over from an
     * earlier call state cannot cancel this start.
     */
    private void startMediaRecord() {
        AppLog.logDebug("RecorderManager mediaRecordStart() Enter");
        if (recorder != null) {
            recorder = null;
        }
        recorder = new AudioRecorder(context);
        recorder.setHandler(handler);
        recorder.setOutputPath(filePath);
        resetPending = false;
        try {
            // Exceptions from start are only printed, so failure is reported solely through
            // handler messages.
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppLog.logDebug("mediaRecordStart filePath = " + filePath);
        }
        AppLog.logDebug("RecorderManager mediaRecordStart() Exit");
    }

    private void stopMediaRecord() {
        AppLog.logDebug("RecorderManager mediaRecordStop() Enter");
        if (recorder != null) {
            // Merging happens only for a voice memo with two or more segments. stopLocal is used,
            // and combineInputs then sends 1004 itself once the merged file is written. A single
            // segment or a call goes through stop.
            if (voiceChannel && filePaths.size() > 1) {
                recorder.stopLocal();
                combineInputs(filePaths);
            } else {
                recorder.stop();
            }
            recorder = null;
        }
        AppLog.logDebug("RecorderManager mediaRecordStop() Exit");
    }

    private void pauseMediaRecord() {
        AppLog.logDebug("RecorderManager mediaRecordPause() Enter");
        if (recorder != null) {
            recorder.pause();
        }
        AppLog.logDebug("RecorderManager mediaRecordPause() Exit");
    }

    /**
     * Saves the file at filePath. The media scanner indexes it first, so the database row can be
     * read back by URI and then completed from currentSong.
     */
    private void saveMediaFile2() {
        AppLog.logDebug("RecorderManager saveMediaFile() Enter  mFilePath = " + filePath);
        // A failure flagged earlier or an empty path skips the scan and reports failure (5)
        // straight away, with the shake flag logged in the event name.
        if (failed || TextUtils.isEmpty(filePath)) {
            AnalyticsLogger.logEvent(context,"recorded_failed_by_shake_"+shakeRecord);
            handler.sendEmptyMessage(5);
            return;
        }
        if (!TextUtils.isEmpty(filePath)) {
            MediaScannerConnection.scanFile(context, new String[] {filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(final String path, final Uri uri) {
                            AppLog.logDebug(" onScanCompleted-->path:" + path +
                                    "---uri:" + (uri != null ? uri.toString() : ""));
                            if (uri != null) {
                                AppLog.logDebug(" onScanCompleted --> songUri:" + uri.toString());
                            }
                            final Handler saveSongInfoDBHandler = handler;
                            // The scan callback posts the database work back onto the handler, so
                            // it runs on the handler's thread in order with the other messages and
                            // sees the same field values.
                            saveSongInfoDBHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Song song = SongQuery.getInstance(context).findSongByUri(uri);
                                    if (song != null) {
                                        if (currentSong != null) {
                                            song.mPhoneNumber = currentSong.mPhoneNumber;
                                            song.mContactName = currentSong.mContactName;
                                            song.mPhoneIsIncoming = currentSong.mPhoneIsIncoming;
                                            song.mRecorderChannel = currentSong.mRecorderChannel;
                                        }
                                        // A new recording starts with all of these flags at their
                                        // defaults, with cropping enabled and StartTime set to the
                                        // save time and not the call start.
                                        song.mFavoriteStatus = 0;
                                        song.mIsRecycle = 0;
                                        song.mSaveToCloudStatus = 0;
                                        song.mListenStatus = 0;
                                        song.mIsEdited = 0;
                                        song.mIsCropEnable = 1;
                                        song.StartTime = DateUtils.currentDateTime();
                                        // For anything other than a voice memo, the display name
                                        // is the contact name when usable. The literal "null"
                                        // counts as missing. Next comes the number. With neither,
                                        // the number becomes R.string.unknow and the name becomes
                                        // "Call_" plus the current minute.
                                        if (!(song.mRecorderChannel == 2)) {
                                            song.mPhotoId = ContactLookup.findContactPhotoUri(context, song.mContactName);
                                            if (!TextUtils.isEmpty(song.mContactName) && !TextUtils.equals(song.mContactName, "null") && song.mContactName != null) {
                                                song.mDisplayName = song.mContactName;
                                            } else {
                                                if (TextUtils.isEmpty(song.mPhoneNumber)) {
                                                    song.mPhoneNumber = context.getResources().getString(R.string.unknow);
                                                    song.mDisplayName = "Call_" + DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm");
                                                } else {
                                                    song.mDisplayName = song.mPhoneNumber;
                                                }
                                            }
                                            if (song.RecordingDuration == 0) {
                                                // Wall-clock fallback in ms. For example, startTime
                                                // 1000 and stopTime 61000 give 60000. A call's 1001
                                                // sets startTime when recording starts, and the 1004
                                                // after the file move sets stopTime.
                                                song.RecordingDuration = Long.valueOf(stopTime - startTime).intValue();
                                            }
                                        } else {
                                            if (song.RecordingDuration == 0) {
                                                song.RecordingDuration = presetDuration;
                                            }
                                            // Voice memos are always named "Voi_" plus the current
                                            // minute, whatever the contact fields hold.
                                            song.mDisplayName = "Voi_" + DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm");
                                        }
                                        // A positive duration read from the file's metadata
                                        // replaces both fallbacks. A result of 0 keeps them.
                                        int measuredDuration = readDurationMs(song.mUrl);
                                        if (measuredDuration > 0) {
                                            song.RecordingDuration = measuredDuration;
                                        }
                                        boolean saveSuccess = RecordDao.insertRecord(context, song);
                                        AppLog.logDebug("saveMediaFile() saveSuccess = " + saveSuccess);
                                        if (saveSuccess) {
                                            SongQuery.getInstance(context).markInMusicLibrary(song);
                                            // Only channel 0 results show a popup. Which popup
                                            // depends on whether either ad type is allowed, and
                                            // the premium one can be turned off with
                                            // "is_show_prem_call_result".
                                            if (song.mRecorderChannel == 0) {
                                                if (!(AdConfig.isNativeAdAllowed(context) || AdConfig.isSplashAdAllowed(context))) {
                                                    CommonUtils.startPopupWindow(context, song);
                                                    // The number counts as missing when it is empty, the
                                                    // R.string.unknow text, or the literal "null".
                                                    boolean numericMissing = TextUtils.isEmpty(song.mPhoneNumber)
                                                            || TextUtils.equals(song.mPhoneNumber, context.getResources().getString(R.string.unknow))
                                                            || TextUtils.equals(song.mPhoneNumber, "null");
                                                    // Logs success only when the call's number was
                                                    // missing, a fallback was supplied, and the saved
                                                    // row now has a real number.
                                                    if (numberMissing && !TextUtils.isEmpty(fallbackNumber) && !numericMissing) {
                                                        AnalyticsLogger.logEvent(context,"access_get_number_succeed");
                                                    }
                                                } else {
                                                    boolean isShowSubTips = (boolean) PreferenceStore.getValue(context, "is_show_prem_call_result", true);
                                                    if (isShowSubTips) {
                                                        CommonUtils.startPremiumPopupWindow(context, song);
                                                    }
                                                }
                                            }
                                            if (shakeRecord) {
                                                AnalyticsLogger.logEvent(context,"record_done_shake_to_record");
                                            }
                                            AnalyticsLogger.logEvent(context,"recorded_done");
                                            EventBus.getDefault().post(new RefreshPageDataEvent());
                                            if (handler != null) {
                                                // Message 4 runs destroy later on the handler,
                                                // after this runnable returns. The code below
                                                // therefore keeps using the local song and not
                                                // currentSong.
                                                handler.sendEmptyMessage(4);
                                            }
                                            // Both preferences default to true, so by default the
                                            // auto-save broadcast goes out only on Wi-Fi. Mobile
                                            // data counts only when "pref_is_wifi_only" is false.
                                            boolean openAutoSaveToCloud = (boolean) PreferenceStore.getValue(context, "pref_is_open_auto_save_to_cloud", true);
                                            if (openAutoSaveToCloud &&
                                                    (CommonUtils.isWifiConnected(context) ||
                                                            ( CommonUtils.isMobileConnected(context) &&
                                                                    !(boolean) PreferenceStore.getValue(context, "pref_is_wifi_only", true)))) {
                                                Intent googleDriveIntent = new Intent("google_drive_save_all_file_action");
                                                context.sendBroadcast(googleDriveIntent);
                                            }
                                            // The "pref_recording_suc" flag is stored only for
                                            // non-voice recordings. A saved voice memo leaves it
                                            // untouched.
                                            if (song.mRecorderChannel != 2) {
                                                PreferenceStore.putValue(context, "acr_new_pref", "pref_recording_suc",true);
                                            }
                                        } else {
                                            // A failed insert and a row that cannot be found by
                                            // URI both end in message 5, which runs destroy and
                                            // calls onSaveFailed.
                                            if (handler != null) {
                                                handler.sendEmptyMessage(5);
                                            }
                                        }
                                    } else {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(5);
                                        }
                                    }
                                    // Reset here on every path through the scan callback, success
                                    // or failure.
                                    shakeRecord = false;
                                }
                            });
                        }
                    });
        }
        AppLog.logDebug("RecorderManager saveMediaFile() Exit");
    }

    /**
     * Expects a list of segment path strings. It merges them into a new file on the TaskRunner's
     * background work and then sends 1004 to save it.
     */
    public void combineInputs(final List list) {
        AppLog.logDebug("RecorderManager getInputCollection  Enter  list.size = " + list.size());
        if (taskExecutor == null) {
            taskExecutor = new TaskRunner();
        }
        //create audio filename
        saveDir = StoragePaths.getLocalAudioDir(context);
        // The new path replaces the last segment's path, so the save that follows stores the
        // merged file and not a single segment.
        filePath = saveDir +
                StoragePaths.buildRecordFileName(currentSong.mPhoneIsIncoming, currentSong.mPhoneNumber, currentSong.mRecorderChannel, FileFormat.extensionAmr);
        AppLog.logDebug("mFilePath = " + filePath);
        SearchTask<Void, Void, Void> mergeTask = new SearchTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                AppLog.logDebug("doInBackground()");
                // create target file
                File bigFile = new File(filePath);
                // if the file is not exist, create it
                if (!bigFile.exists()) {
                    AppLog.logDebug("getInputCollection()   create file");
                    try {
                        bigFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppLog.logDebug("getInputCollection()   create file  e : " + e.toString());
                    }
                }
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(bigFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logDebug("getInputCollection()   fileOutputStream  e : " + e.toString());
                }
                // Segments are joined in list order. The first is copied whole, and each later one
                // loses its first 6 bytes. For example, segments of 100 and 50 bytes give 100 + 44
                // = 144 bytes. Missing or empty segments are skipped.
                for (int i = 0; i < list.size(); i++) {
                    File tempFile = new File((String) list.get(i));
                    FileInputStream fileInputStream = null;
                    try {
                        if (tempFile.exists() && tempFile.length() >= 1) {
                            fileInputStream = new FileInputStream(tempFile);
                            int length = fileInputStream.available();
                            // The buffer is sized from available() and the full buffer length is
                            // written after each read, so a whole segment normally goes in one
                            // pass.
                            byte[] bytes = new byte[length];
                            // begin read
                            if (i == 0) {
                                while (fileInputStream.read(bytes) != -1) {
                                    fileOutputStream.write(bytes, 0, length);
                                }
                            } else {
                                while (fileInputStream.read(bytes) != -1) {
                                    fileOutputStream.write(bytes, 6, length - 6);
                                }
                            }
                            fileOutputStream.flush();
                            fileInputStream.close();
                            // Copied segments are deleted as soon as they are flushed into the
                            // target. Skipped ones stay on disk.
                            StoragePaths.deleteFile(tempFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // 1004 is sent from finally, so the save runs even if closing the output
                    // throws.
                    handler.sendEmptyMessage(1004);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        };
        taskExecutor.execute(mergeTask);
        AppLog.logDebug("getInputCollection  Exit");
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isVoiceChannel() {
        return voiceChannel;
    }

    /**
     * Callbacks from handleMessage run on the handler's thread. onSaveFailed can also come
     * straight from start when a paused segment is thrown away.
     */
    public interface RecordListener {
        void onSaveSucceeded();

        void onSaveFailed();

        void onRecordStarted();

        void onRecordPaused();

        void onRecordFailed();
    }

    /**
     * Empty input is ignored, so an earlier fallback value survives. combineRecordInfo decides
     * whether the value is used as a number or as a contact name.
     */
    public void setFallbackNumber(String fallbackNumber) {
        if (TextUtils.isEmpty(fallbackNumber)) {
            return;
        }
        this.fallbackNumber = fallbackNumber;
    }

    public void setShakeRecord(boolean value) {
        shakeRecord = value;
    }

    public void setPresetDuration(int duration) {
        this.presetDuration = duration;
    }

    /**
     * Returns the metadata duration in ms. It returns 0 when the key is absent or empty and when
     * any step throws, parse errors included. The retriever is released in every case.
     */
    private static int readDurationMs(String filePath) {
        int res = 0;
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(filePath);
            String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                res = Integer.parseInt(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    public AudioRecorder.RecorderState getRecordState() {
        return recordState;
    }

    //-------------------call recording module api strategy---------------------

    public RecorderFacade getCallModule() {
        if (callModule == null) {
            initCallModule();
        }
        return callModule;
    }

    /**
     * Passes the flag straight to setSilent after making sure the module exists.
     */
    public void setModuleEnabled(boolean enabled) {
        getCallModule();
        if (callModule != null) {
            callModule.setSilent(enabled);
        }
    }

    /**
     * Configures the call module once, using preference values with their defaults. Any exception
     * is caught and reported through DeviceInfoReporter along with the module reference, so a
     * partly configured module may remain.
     */
    public void initCallModule() {
        try {
            callModule = RecorderFacade.getInstance(context);
            saveDir = StoragePaths.getSavedAudioDir(context);
            File recordDir = new File(saveDir);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            callModule.setOutputDir(recordDir);
            callModule.setMonitoring(false);
            callModule.setAudioFlags(true, true);
            // log file
            callModule.setCallRecordLogFile(new File(StoragePaths.getCallRecordLogPath(context)));

            // Volume and gain are fixed at 1. Only the speaker, strategy, format and delays come
            // from preferences.
            callModule.setVolume(1);
            callModule.setGain(1);
            // set global open sound flag
            boolean isOpenSpeaker = (boolean) PreferenceStore.getValue(context,"pref_open_speaker", false);
            callModule.setSpeakerOn(isOpenSpeaker);
            callModule.setSilent(true);
            // The strategy defaults to -1. logRecordStrategy logs the effective strategy, and -1
            // maps to its "recorded_default" event.
            callModule.setRecordStrategy((int) PreferenceStore.getValue(context,"pref_current_record_strategy", -1));
            callModule.setAudioFileFormat((int) PreferenceStore.getValue(context,"pref_current_audio_file_format", 1));
            callModule.setOutgoingDelay((int) PreferenceStore.getValue(context, "pref_outgoing_delay_time", 1));
            callModule.setIncomingDelay((int) PreferenceStore.getValue(context, "pref_incoming_delay_time", 1));
            // set notification
            callModule.setStartInfo(R.mipmap.callrecorderlogo, context.getResources().getString(R.string.app_name),
                    context.getResources().getString(R.string.app_name), "Idle");

            // add listener
            callModule.setListener(new RecordingListener() {

                /**
                 * @param effectiveStrategy 1:Microphone, 3:MediaRecorder
                 */
                @Override
                public void onRecordingStarted(String number, int modeVerified, int effectiveStrategy) {
                    AppLog.logDebug("onRecordingStarted()  effectiveStrategy = " + effectiveStrategy);
                    EventBus.getDefault().post(new SourceInfo());
                    handler.sendEmptyMessage(1001);
                    callModule.broadcastInfo(context, R.mipmap.callrecorderlogo,
                            context.getResources().getString(R.string.app_name),
                            "Call Recorder is recording this call", "Recording Call");
                    logRecordStrategy(effectiveStrategy);
                }

                @Override
                public void onRecordingError(String error) {
                    AppLog.logDebug("onRecordingError()  error = " + error);
                    if (!TextUtils.isEmpty(error)) {
                        if (error.contains("No space left on device")) {
                            Toast.makeText(context, context.getString(R.string.space_no_left_tip), Toast.LENGTH_SHORT).show();
                        }
                    }
                    EventBus.getDefault().post(new TrackInfo());
                    // For calls, the error ends the session as failed (5) and sets resetPending,
                    // so a later 1001 for this call is reverted to idle.
                    if (!isVoiceChannel()) {
                        AppLog.logDebug("onRecordingError  sendMessage db failed");
                        handler.sendEmptyMessage(5);
                        resetPending = true;
                    }
                    // The stored time defaults to 0, so the very first error always passes this
                    // check.
                    long lastDataNoFile = (long) MmkvPrefs.get("pref_statistics_issue_record_last_time", 0L);
                    // After the current time is stored, the prompt shows again only when
                    // AppVersion.getTodayStartMillis() is later than the stored time.
                    if (lastDataNoFile < AppVersion.getTodayStartMillis()) {
                        MmkvPrefs.put("pref_statistics_issue_record_last_time", System.currentTimeMillis());
                        AnalyticsLogger.logEvent(context,"nofile_push_sub_show");
                        // NEW_TASK is set because the context is the application context, which
                        // has no task of its own.
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.putExtra("recordPlan", "localRecord");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("is_show_sub_tips", true);
                        startContextActivity(context, intent);
                    }
                }

                @Override
                public void onRecordingComplete(File recordFile, int duration,
                                                String phoneNo, ArrayList<String> callWaitingPhoneNos,
                                                int direction) {
                    EventBus.getDefault().post(new SessionInfo());
                    AppLog.logDebug("onRecordingComplete()  file = " + recordFile.getAbsolutePath() + "  phoneno = " + phoneNo);
                    AppLog.logDebug("onRecordingComplete  callWaitingPhoneNos = " + callWaitingPhoneNos.toString());
                    String incomingNumber = phoneNo;
                    // A "Private Number" is replaced by the number captured from the off-hook
                    // broadcast, which may be empty.
                    if (TextUtils.equals(incomingNumber, "Private Number")) {
                        incomingNumber = callerNumber;
                    }
                    combineRecordInfo(recordFile, duration, incomingNumber, direction);
                }

                @Override
                public void onMissedCall(String phoneNo) {
                    AppLog.logDebug("onMissedCall()  phoneNo = " + phoneNo);
                }

                @Override
                public void onPhoneStateIntent(Intent intent) {
                    if (intent == null) return;
                    if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                            if (!isRecording())
                                callerNumber = incomingNumber;
                        }
                    }
                }

                @Override
                public void onTelephonyState(int state) {
                    AppLog.logDebug("onTelephonyState()  state = " + state);
                    EventBus.getDefault().post(new ItemId(state));
                    boolean isOpenRecord = (boolean) PreferenceStore.getValue(context, SettingsKeys.recordSoundKey, true);
                    AppLog.logDebug("onTelephonyState()  isOpenRecord = " + isOpenRecord + "  mIsRecording = " + recording);
                    switch (state) {
                        case 1:
                            resumable = false;
                            if (!isVoiceChannel()) {
                                recording = false;
                                resetPending = true;
                                recordState = AudioRecorder.RecorderState.IDLE_STATE;
                            }
                            break;
                        case 2:
                            resetPending = false;
                            resumable = true;
                            StoragePaths.deleteFileIfLarge(StoragePaths.getCallRecordLogPath(context));
                            break;
                        case 3:
                            resetPending = false;
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPhoneNumber(String phoneNumber) {
                    AppLog.logDebug("onPhoneNumber()  phoneNo = " + phoneNumber);
                }

                @Override
                public void onApplicationError(String error) {
                    AppLog.logDebug("onApplicationError()  error = " + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String deviceInfo = "callRecorder = " + callModule + "\n" +
                    " error : " + e.toString();
            DeviceInfoReporter.reportDeviceInfo("RecorderManager ---> initCallRecordingModule()", deviceInfo);
        }
    }

    /**
     * Resolves the number and contact, filters the call, builds currentSong and moves the file
     * into place. All of this runs on a new high-priority thread and hands off to the handler with
     * 1004 or 5.
     */
    private void combineRecordInfo(File rawFile, int duration, final String incomingNumber, int direction) {
        AppLog.logDebug("combinationCurrentRecordInfo() enter");
        Thread combinationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String incomingNo = incomingNumber;
                String fetCnn = "";
                // For a private or empty number, the fallback is used. A value that is not a phone
                // number becomes the contact name and the number is cleared, while a phone number
                // becomes the number. For example, "Home" gives the name "Home" and an empty
                // number.
                if (TextUtils.equals(incomingNo, "Private Number")
                        || TextUtils.isEmpty(incomingNo)) {
                    numberMissing = true;
                    if (!PhoneNumberHelper.isPhoneNumber(fallbackNumber)) {
                        fetCnn = fallbackNumber;
                        incomingNo = "";
                    } else {
                        incomingNo = fallbackNumber;
                    }
                }
                // This catches the case where the fallback itself was empty or "Private Number".
                if (TextUtils.equals(incomingNo, "Private Number") || TextUtils.isEmpty(incomingNo)) {
                    incomingNo = "";
                }
                // With no name yet, the name is looked up from the number. With a name but no
                // number, the first contact match that has a phone number supplies the number.
                if (TextUtils.isEmpty(fetCnn)) {
                    fetCnn = ContactLookup.findContactName(context, incomingNo);
                } else if (TextUtils.isEmpty(incomingNo)) {
                    List<ContactObject> contactObjects = ContactLookup.searchContacts(context, fetCnn);
                    if (contactObjects != null && contactObjects.size() > 0) {
                        for (ContactObject object : contactObjects) {
                            if (object != null && !TextUtils.isEmpty(object.contactPhone)){
                                incomingNo = object.contactPhone;
                                break;
                            }
                        }
                    }
                }
                // A call is discarded, with its file deleted and failure (5) sent, when the call
                // filter rejects it or its duration (ms) is below the minimum set in preferences
                // (seconds, default 0). This only happens when rawFile is non-null.
                if ((!CommonUtils.shouldRecordCall(context, incomingNo, fetCnn)
                        || duration < (int) PreferenceStore.getValue(context,"pref_invalid_record_duration", 0) * 1000)
                        && rawFile != null) {
                    AppLog.logDebug("file  delete...");
                    rawFile.delete();
                    handler.sendEmptyMessage(5);
                    return;
                }
                // Call recordings always use channel 0, with direction 1 stored as incoming and
                // anything else as outgoing.
                currentSong = new Song();
                currentSong.mRecorderChannel = 0;
                currentSong.RecordingDuration = duration;

                if (direction == 1) {
                    currentSong.mPhoneIsIncoming = 1;
                } else {
                    currentSong.mPhoneIsIncoming = 0;
                }
                currentSong.mPhoneNumber = incomingNo;
                currentSong.mContactName = fetCnn;

                saveDir = StoragePaths.getSavedAudioDir(context);
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Calls take the extension of the format chosen in the settings; voice memos
                // (prepareSong, combineInputs) are always AMR.
                fileExtension = FileFormat.getFileExtension(context);
                // The renamed file stays in the raw file's folder and falls back to the
                // saved-audio directory. A trailing separator is added so the name can be appended
                // directly.
                String parentDir = rawFile.getParent();
                if (TextUtils.isEmpty(parentDir)) {
                    parentDir = saveDir;
                }
                if (!parentDir.endsWith("/")) {
                    parentDir = parentDir + File.separator;
                }
                filePath = parentDir +
                        StoragePaths.buildRecordFileName(currentSong.mPhoneIsIncoming, currentSong.mPhoneNumber, currentSong.mRecorderChannel, fileExtension);
                AppLog.logDebug("mFilePath = " + filePath);

                addToMusicLibrary = (boolean) PreferenceStore.getValue(context,"is_add_music_library",false);
                // rename & move
                if (StoragePaths.moveFile(rawFile, filePath)) {
                    AppLog.logDebug("move file success ...");
                    handler.sendEmptyMessage(1004);
                } else {
                    AppLog.logDebug("move file failed ...");
                    handler.sendEmptyMessage(5);
                }
            }
        });
        combinationThread.setName("recorder_complete_combination");
        // Setting the priority is only a hint to the scheduler. The work still finishes by posting
        // to the handler, not by returning a result.
        combinationThread.setPriority(Thread.MAX_PRIORITY);
        combinationThread.start();
        AppLog.logDebug("combinationCurrentRecordInfo() exit");
    }

    /**
     * A null intent is ignored, which keeps startActivity from being called with nothing.
     */
    private static void startContextActivity(Context context, Intent intent) {
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Only strategies 1, 3 and -1 log an event. Any other value logs nothing.
     */
    private void logRecordStrategy(int effectiveStrategy) {
        switch (effectiveStrategy) {
            case 1:
                AnalyticsLogger.logEvent(context,"recorded_microphone");
                break;
            case 3:
                AnalyticsLogger.logEvent(context,"recorded_mediarecorder");
                break;
            case -1:
                AnalyticsLogger.logEvent(context,"recorded_default");
                break;
        }
    }

}
