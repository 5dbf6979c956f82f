/*
 * Loads one audio recording, draws it as a scrollable waveform with a start and an end marker,
 * plays back the selected span, and saves that span as a new file that is then registered with the
 * media store and the app's record database. handleIntent resolves the Song and its file path,
 * initViews builds the screen, and one of two loaders decodes the file on a background thread
 * before posting onSoundFileLoaded back through the handler. Marker and waveform callbacks change
 * startPos, endPos and the scroll offsets, then call updateDisplay to redraw. Saving runs
 * onSaveClicked, then a name dialog, then saveAudio on a worker thread, then addToMediaStore or
 * scanAndAddToMediaStore on the UI thread. The handler carries every cross-thread post, the
 * decoder fallback message 0 and the one-second playback clock message 2.
 */
package call.recorder.callrecorder.crop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.crop.edit.EditSession;
import call.recorder.callrecorder.crop.edit.SaveHelper;
import call.recorder.callrecorder.crop.player.SoundPlayer;
import call.recorder.callrecorder.crop.waveformview.MarkerView;
import call.recorder.callrecorder.crop.waveformview.WaveformView;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.song.SongQuery;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.DateUtils;
import call.recorder.callrecorder.util.DeviceInfoReporter;
import call.recorder.callrecorder.util.DurationFormatter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for cancel and save, and as the listener for both markers and for the
 * waveform. Every marker and scroll position it keeps is in waveform pixels, bounded by 0 and
 * totalFrames.
 */
public class EditAudioActivity extends PermissionActivity implements View.OnClickListener, MarkerView.MarkerListener,
        WaveformView.WaveformListener {

    /**
     * Written on the UI thread in onDestroy and read on the loader and saver threads, so it is
     * volatile to make the write visible to them.
     */
    public volatile boolean destroyed = false;

    /**
     * True while a marker is being nudged by onMarkerMoveBack or onMarkerMoveForward. It is
     * cleared on scroll end and marker touch-up. While it is set, onWaveformLayout does not redraw
     * just to finish easing toward targetOffset.
     */
    private boolean userScrolling;
    private int viewWidth;
    /**
     * The waveform's maximum position in pixels. It stays 0 until a decoded file is handed to the
     * waveform, and it is the upper bound used by clampPosition and setScrollOffset.
     */
    private int totalFrames;
    /**
     * Start marker position in pixels. The drag code keeps startPos no greater than endPos.
     */
    private int startPos;
    private int endPos;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * Current left edge of the visible waveform in pixels. updateDisplay moves it toward
     * targetOffset a step at a time.
     */
    private int scrollOffset;
    /**
     * Where the easing in updateDisplay is heading. setScrollOffset clamps it so the visible
     * window stays within 0..totalFrames.
     */
    private int targetOffset;
    /**
     * Fling speed. Each updateDisplay call applies velocity/30 pixels and then decays it by 80
     * toward zero.
     */
    private int scrollVelocity;
    /**
     * Holds milliseconds despite its name, because it is produced by pixelsToMillisecs and
     * compared against the player's position in ms.
     */
    private int playStartFrame;
    private int playEndFrame;
    private boolean playing;

    /**
     * Preview player for the cheap-decoder mode. It stays null if prepare fails, and startPlayback
     * then does nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Preview player for the SoundFile mode. It is built from the decoded soundFile and stays null
     * if construction throws.
     */
    private SoundPlayer soundPlayer;

    private boolean dragging;
    /**
     * Touch x and both marker positions captured at drag start, so each drag event applies the
     * total finger movement to the original positions instead of accumulating rounding.
     */
    private float dragStartX;
    private int dragStartStart;
    private int dragStartEnd;

    private float density;
    /**
     * Horizontal marker insets in pixels, equal to 10dp each. updateDisplay uses 2/5 of them to
     * offset the marker icons from their exact positions.
     */
    private int startMarkerInset;
    private int endMarkerInset;

    /**
     * Vertical offsets in pixels, equal to 10dp. They place the start marker slightly above the
     * waveform and the end marker near its bottom.
     */
    private int markerTopMargin;
    private int markerBottomMargin;
    private WaveformView waveform;
    private ImageButton playButton;
    private ImageButton cancelButton;
    private ImageButton saveButton;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView playTimeText;
    private TextView fileNameText;
    private TextView fileTimeText;
    private TextView fileSizeText;
    private TextView fileDurationText;
    private Song song;
    private String audioFormat;
    private String filePath;

    /**
     * Monotonic time of the last progress-bar update, used to throttle updates to one per 100 ms.
     */
    private long lastProgressUpdate;
    /**
     * loading is returned to the decoder's progress callback and is cleared by a dialog cancel or
     * by onDestroy. cancelled records that the user cancelled, so the loader finishes the activity
     * instead of showing the waveform.
     */
    private boolean loading;
    private boolean cancelled;
    private ProgressDialog progressDialog;
    private CheapSoundFile cheapSoundFile;
    private SoundFile soundFile;

    /**
     * Chooses between the SoundFile pipeline (soundPlayer, WAV output) and the cheap-decoder
     * pipeline (MediaPlayer, the source's own extension). The intent can set it, and message 0
     * forces it back to true.
     */
    private boolean editBySoundFile = true;
    /**
     * When true, hasUnsavedEdits always reports edits and onSoundFileLoaded may keep the
     * EditSession's existing initial file.
     */
    private boolean wasEditContent = false;
    private File inputFile;
    /**
     * Extension for the saved file. onSoundFileLoaded sets it, and a failed WAV write switches it
     * to ".m4a" for the retry.
     */
    private String outputExtension = ".wav";
    private String displayName;
    private String outputFilename;
    /**
     * Length of the saved span in seconds plus 0.5. It is later written to the media store in
     * milliseconds.
     */
    private double durationSec;
    private Thread loadThread, saveThread;
    /**
     * Created on the UI thread, so anything worker threads post through it runs on the UI thread.
     * It is nulled in onDestroy, and every poster checks for null first.
     */
    private PlaybackHandler handler = new PlaybackHandler(this);
    private boolean addToLibraryEnabled;
    private SaveHelper saveHelper;
    private Toolbar toolbar;
    /**
     * playPositionMs is the clock text shown during playback. A nonzero pendingPositionMs replaces
     * it once on the next tick.
     */
    private int playPositionMs = 0;
    private int pendingPositionMs = 0;

    /**
     * All setup happens in handleIntent, the base class hook overridden below, so onCreate only
     * delegates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Teardown order matters here. Clearing loading first makes the progress callbacks return
     * false, then both workers are joined, blocking the UI thread until they end, before the
     * handler, dialog and players are released.
     */
    @Override
    protected void onDestroy() {
        loading = false;
        destroyed = true;

        joinThread(loadThread);
        joinThread(saveThread);

        loadThread = null;
        saveThread = null;

        // Removing every message stops the message 2 clock chain and any pending fallback, and
        // nulling the field makes every later handler != null check skip its post.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(2);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Player shutdown is wrapped in one try so a player in a bad state cannot prevent
        // super.onDestroy from running.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer = null;
            }

            if (soundPlayer != null) {
                if (soundPlayer.isPlaying()) {
                    soundPlayer.stop();
                }
                soundPlayer.release();
                soundPlayer.setOnCompletionListener((SoundPlayer.PlaybackListener) null);
                soundPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("stop mediaplayer : " + e.toString());
        }

        super.onDestroy();

        // Detaching listeners from the views drops their references back to this activity.
        if (playButton != null) {
            playButton.setOnClickListener(null);
        }

        if (waveform != null) {
            waveform.setListener(null);
        }

        if (startMarker != null) {
            startMarker.setListener(null);
        }

        if (endMarker != null) {
            endMarker.setListener(null);
        }

        playClickListener = null;
    }

    /**
     * Cancel puts both markers back to the full span and eases the view back to the left edge.
     * Save goes through onSaveClicked, which checks for edits first.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibv_edited_cancel) {
            try {
                resetPositions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            targetOffset = 0;
            updateDisplay();
        } else if (id == R.id.ibv_edited_save) {
            onSaveClicked();
        }

    }

    /**
     * Always starts from the start marker. startPlayback acts as a toggle, so a second click while
     * playing stops playback instead.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            startPlayback(startPos);
        }
    };

    /**
     * Back is intercepted only when the markers differ from the full span or wasEditContent is
     * set. In that case SaveHelper shows a discard dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {

        if (hasUnsavedEdits(startPos, endPos, totalFrames)) {
            saveHelper.showDiscardDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Request code 1 finishes this screen whatever the result, and all other codes are ignored
     * without calling the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                finish();
                break;
        }
    }

    /**
     * The space bar toggles playback from the start marker, the same as the play button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            startPlayback(startPos);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Uses the custom title view inside the toolbar instead of the built-in title. The back arrow
     * applies the same unsaved-edit check as onBackPressed.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getResources().getString(R.string.edit_page_title));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasUnsavedEdits(startPos, endPos, totalFrames)) {
                    saveHelper.showDiscardDialog(EditAudioActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Clears player, dialog and thread references so the load that follows starts from an
        // empty state.
        mediaPlayer = null;
        soundPlayer = null;
        playing = false;
        progressDialog = null;
        loadThread = null;
        saveThread = null;

        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                AppLog.logDebug("edit uri = " + uri.toString());
            }
            editBySoundFile = intent.getBooleanExtra("edit_mode_by_soundfile", true);
            wasEditContent = intent.getBooleanExtra("was_edit_content", false);

            song = intent.getParcelableExtra("audio_file");
            if (song == null && uri != null) {
                song = RecordDao.getSongByUri(getApplicationContext(), uri);
                if (song == null) {
                    String path = uri.toString().replaceFirst("file://", "").replaceAll("%20", " ");
                    song = RecordDao.getSongByPath(getApplicationContext(), path);
                }

                // For re-edited content the bare Song keeps the raw URI string as mUrl, while
                // otherwise mUrl is already stripped. filePath below strips both forms the same
                // way.
                if (wasEditContent && song == null) {
                    song = new Song();
                    song.mUrl = uri.toString();
                    File file = new File(song.mUrl);
                    song.mDisplayName = file.getName();
                } else if (!wasEditContent && song == null) {
                    song = new Song();
                    song.mUrl = uri.toString().replaceFirst("file://", "").replaceAll("%20", " ");
                    File file = new File(song.mUrl);
                    song.mDisplayName = file.getName();
                }

            }
        }

        if (song != null) {
            filePath = song.mUrl.toString().replaceFirst("file://", "").replaceAll("%20", " ");
        }

        AppLog.logDebug("edit mFilename = " + filePath + "   " + song);
        if (intent == null || song == null || TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }

        // A missing display name gets a prefix chosen by mIsEdited and then mRecorderChannel (1
        // gives "Cut_", channels 0, 1 and 3 give "Call_", anything else gives "Voi_"), followed by
        // the current date and time.
        if (TextUtils.isEmpty(song.mDisplayName)) {
            if (song.mIsEdited == 1) { // cropped
                song.mDisplayName = "Cut_" + DateUtils.currentDateTime();
            } else if (song.mRecorderChannel == 0 || song.mRecorderChannel == 1 || song.mRecorderChannel == 3) {
                song.mDisplayName = "Call_" + DateUtils.currentDateTime();
            } else {
                song.mDisplayName = "Voi_" + DateUtils.currentDateTime();
            }
        }

        cheapSoundFile = null;
        soundFile = null;
        userScrolling = false;

        // A fresh handler is needed because onDestroy nulls the field and every post below depends
        // on it.
        handler = new PlaybackHandler(this);
        initViews();
        AppLog.logErrorMessage("isEditBySoundFile = " + editBySoundFile);

        // Both loaders show a progress dialog and decode off the UI thread. A cheap-decoder
        // failure comes back as message 0, which retries with loadWithSoundFile.
        if (editBySoundFile) {
            loadWithSoundFile();
        } else {
            loadWithCheapDecoder();
        }
    }

    /**
     * Blocks the caller with no timeout until the thread ends. An interrupt is only logged, and
     * the method then returns without waiting further.
     */
    private void joinThread(Thread mWorkerThread) {
        if (mWorkerThread != null && mWorkerThread.isAlive()) {
            try {
                mWorkerThread.join();
            } catch (InterruptedException e) {
                AppLog.logDebug("InterruptedException : " + e.toString());
            }
        }
    }

    /**
     * Records the waveform's measured width, which every centering calculation halves. It redraws
     * only when there is motion to continue: unfinished easing (when not nudging), active
     * playback, or a fling.
     */
    @Override
    public void onWaveformLayout() {
        viewWidth = waveform.getMeasuredWidth();
        if (targetOffset != scrollOffset && !userScrolling)
            updateDisplay();
        else if (playing) {
            updateDisplay();
        } else if (scrollVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Snapshots both positions so onMarkerDrag can apply the total finger offset to them.
     */
    @Override
    public void onMarkerDragStart(MarkerView marker, float x) {
        dragging = true;
        dragStartX = x;
        dragStartStart = startPos;
        dragStartEnd = endPos;
    }

    /**
     * The finger offset in pixels is added to the snapshot, clamped to 0..totalFrames, and then
     * kept from crossing the other marker. For example, with start 100 and end 150, dragging the
     * start marker by +80 gives 180, which is clamped to 150.
     */
    @Override
    public void onMarkerDrag(MarkerView marker, float x) {
        float delta = x - dragStartX;

        if (marker == startMarker) {
            startPos = clampPosition((int) (dragStartStart + delta));
            if (endPos < startPos) {
                startPos = endPos;
            }
        } else {
            endPos = clampPosition((int) (dragStartEnd + delta));
            if (endPos < startPos) {
                endPos = startPos;
            }
        }

        updateDisplay();
    }

    /**
     * dragging must be cleared before scrolling, because setScrollOffset ignores every request
     * while it is true. The view then eases so the released marker is centered.
     */
    @Override
    public void onMarkerDragEnd(MarkerView marker) {
        dragging = false;
        if (marker == startMarker) {
            scrollToStart();
        } else {
            scrollToEnd();
            AnalyticsLogger.logEvent(this, "edit_hand");
        }
    }

    /**
     * Moving the start marker back shifts the end marker by the distance the start actually moved,
     * keeping the span length when possible. For example, start 5, end 50 and interval 10 give
     * start 0 and end 45. If the two markers coincide, nudging the end marker moves both together.
     */
    @Override
    public void onMarkerMoveBack(MarkerView marker, int interval) {
        userScrolling = true;
        if (marker == startMarker) {
            int oldPos = startPos;
            startPos = clampPosition(startPos - interval);
            endPos = clampPosition(endPos - (oldPos - startPos));
            scrollToStart();
        }

        if (marker == endMarker) {
            if (endPos == startPos) {
                startPos = clampPosition(startPos - interval);
                endPos = startPos;
            } else {
                endPos = clampPosition(endPos - interval);
            }
            scrollToEnd();
        }
        updateDisplay();
    }

    /**
     * Mirror of onMarkerMoveBack. The start marker carries the end marker with it by the distance
     * actually moved, with both capped at totalFrames, and the end marker alone is capped at
     * totalFrames.
     */
    @Override
    public void onMarkerMoveForward(MarkerView marker, int interval) {
        userScrolling = true;
        if (marker == startMarker) {
            int oldPos = startPos;
            startPos += interval;
            if (startPos > totalFrames) {
                startPos = totalFrames;
            }
            int adjust = startPos - oldPos;
            endPos += adjust;
            if (endPos > totalFrames) {
                endPos = totalFrames;
            }
            scrollToStart();
        }

        if (marker == endMarker) {
            endPos += interval;
            if (endPos > totalFrames) {
                endPos = totalFrames;
            }
            scrollToEnd();
        }
        updateDisplay();
    }

    @Override
    public void onScrollStart() {
    }

    /**
     * A finished scroll gesture re-enables easing in onWaveformLayout and redraws at once.
     */
    @Override
    public void onScrollEnd() {
        userScrolling = false;
        updateDisplay();
    }

    @Override
    public void onMarkerTouchDown(MarkerView marker) {
    }

    /**
     * Only the target is set here. The redraw posted 100 ms later starts the easing toward the
     * touched marker.
     */
    @Override
    public void onMarkerTouchUp(MarkerView marker) {
        userScrolling = false;
        if (marker == startMarker) {
            setScrollToStart();
        } else {
            setScrollToEnd();
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateDisplay();
                }
            }, 100);
        }
    }

    /**
     * Needs song and filePath to be set already, because the info texts and audioFormat read them.
     * totalFrames stays 0 here until onSoundFileLoaded supplies the decoded file.
     */
    private void initViews() {
        setContentView(R.layout.activity_edit);
        saveHelper = new SaveHelper();

        setupToolbar();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Converts 10dp to whole pixels; at density 3.0 each inset is 30 px.
        startMarkerInset = (int) (10f * density);
        endMarkerInset = (int) (10f * density);

        markerTopMargin = (int) (10f * density);
        markerBottomMargin = (int) (10f * density);

        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        fileNameText.setText(song.mDisplayName);
        fileTimeText = (TextView) findViewById(R.id.tv_file_time);
        if (song.mDateAdded != 0L) {
            fileTimeText.setText(String.valueOf(DateUtils.formatEpochSeconds(song.mDateAdded, null)));
        }
        fileSizeText = (TextView) findViewById(R.id.tv_file_size);
        fileSizeText.setText(StoragePaths.formatFileSize(song.mSize));
        fileDurationText = (TextView) findViewById(R.id.tv_file_duration);
        if (song.RecordingDuration != 0) {
            fileDurationText.setText(DurationFormatter.formatDuration(song.RecordingDuration));
        }

        playButton = (ImageButton) findViewById(R.id.ibv_edited_play);
        playButton.setOnClickListener(playClickListener);

        cancelButton = (ImageButton) findViewById(R.id.ibv_edited_cancel);
        cancelButton.setOnClickListener(this);

        saveButton = (ImageButton) findViewById(R.id.ibv_edited_save);
        saveButton.setOnClickListener(this);

        playTimeText = (TextView) findViewById(R.id.tv_audio_time);

        // Sets the play button's initial icon from the playing flag, which handleIntent cleared.
        enableDisableButtons();

        waveform = (WaveformView) findViewById(R.id.waveform);
        waveform.setListener(this);

        totalFrames = 0;
        // The source extension, with its dot, is used only as the "audio_format" analytics
        // parameter.
        audioFormat = getFileExtension(filePath);

        if (editBySoundFile) {
            if (soundFile != null && !waveform.hasSoundFile()) {
                waveform.setSoundFile(soundFile);
                waveform.setDensity(density);
                totalFrames = waveform.getMaxPosition();
            }
        } else {
            if (cheapSoundFile != null && !waveform.hasSoundFile()) {
                waveform.setSoundFile(cheapSoundFile);
                waveform.setDensity(density);
                totalFrames = waveform.getMaxPosition();
            }
        }

        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        updateDisplay();
    }

    /**
     * Based on System.nanoTime, so the 100 ms throttle is not affected by wall-clock changes.
     */
    private long nowMillis() {
        return (System.nanoTime() / 1000000);
    }

    /**
     * Decodes with CheapSoundFile and prepares a MediaPlayer for preview, all on loadThread. A
     * null result or any exception dismisses the dialog and sends message 0 to retry with the
     * SoundFile decoder. A failed prepare only logs an analytics event, so editing continues
     * without playback. On success the waveform is set up on the UI thread, or the activity
     * finishes if the user cancelled.
     */
    private void loadWithCheapDecoder() {
        inputFile = new File(filePath);
        displayName = song.mDisplayName;

        lastProgressUpdate = nowMillis();

        // Updates the bar at most every 100 ms as max times fraction; with the dialog's default
        // max of 100, a fraction of 0.37 shows 37. It returns the current loading flag to the
        // decoder.
        final CheapSoundFile.CheapProgressListener progressListener = new CheapSoundFile.CheapProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                long now = nowMillis();
                if (now - lastProgressUpdate > 100) {
                    progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
                    lastProgressUpdate = now;
                }
                return loading;
            }
        };

        loading = true;
        cancelled = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // A cancel only flips the flags. The loader thread checks them once decoding returns.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                loading = false;
                cancelled = true;
            }
        });

        progressDialog.show();

        loadThread = new Thread() {
            public void run() {
                try {

                    cheapSoundFile = CheapSoundFile.create(inputFile.getAbsolutePath(), progressListener);
                    AppLog.logDebug("mCheapSoundFile = " + cheapSoundFile);
                    if (cheapSoundFile == null) {
                        progressDialog.dismiss();
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                        return;
                    }
                    // The player is published to the field only after prepare succeeds, so
                    // startPlayback never sees a half-prepared player.
                    MediaPlayer mp = null;
                    try {
                        mp = new MediaPlayer();
                        mp.setDataSource(inputFile.getAbsolutePath());
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.prepare();
                        mediaPlayer = mp;
                    } catch (IOException e) {
                        if (mp != null) {
                            mp.release();
                        }

                        Bundle params = new Bundle();
                        params.putString("audio_format", audioFormat);
                        AnalyticsLogger.logEvent(getApplicationContext(), "play_fail", params);
                    }
                } catch (final Exception e) {
                    AppLog.logDebug("cheap ---> e : " + e.toString());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }

                    return;
                }
                progressDialog.dismiss();

                // The waveform is touched only on the UI thread, so the result is posted through
                // the handler rather than applied here.
                if (loading) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onSoundFileLoaded();
                        }
                    };
                    if (handler != null) {
                        handler.post(runnable);
                    }
                } else if (cancelled) {
                    finish();
                }
            }
        };
        loadThread.start();
    }

    /**
     * Same flow as loadWithCheapDecoder, but with SoundFile and SoundPlayer, and with no fallback.
     * A null result or an exception shows a failure dialog whose OK button finishes the activity.
     */
    private void loadWithSoundFile() {
        inputFile = new File(filePath);
        displayName = song.mDisplayName;

        lastProgressUpdate = nowMillis();

        final SoundFile.SoundFileProgressListener progressListener = new SoundFile.SoundFileProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                long now = nowMillis();
                if (now - lastProgressUpdate > 100) {
                    progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
                    lastProgressUpdate = now;
                }
                return loading;
            }
        };

        loading = true;
        cancelled = false;

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                loading = false;
                cancelled = true;
            }
        });

        progressDialog.show();

        loadThread = new Thread() {
            public void run() {
                try {
                    // destroyed is passed by value, so the decoder receives its state at the
                    // moment this call is made.
                    soundFile = SoundFile.create(inputFile.getAbsolutePath(), progressListener, destroyed);
                    AppLog.logDebug("mSoundFile = " + soundFile);
                    if (soundFile == null) {
                        progressDialog.dismiss();

                        // The error names the last dot-separated part of the lower-cased name:
                        // "Call.AMR" gives bad_extension_error followed by " amr", and "recording"
                        // with no dot gives no_extension_error.
                        String[] components = inputFile.getName().toLowerCase().split("\\.");
                        String errorMessage;
                        if (components.length < 2) {
                            errorMessage = getResources().getString(R.string.no_extension_error);
                        } else {
                            errorMessage = getResources().getString(R.string.bad_extension_error) + " " +
                                    components[components.length - 1];
                        }
                        final CharSequence finalErrorMessage = errorMessage;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                showResultDialog(new Exception(), finalErrorMessage);

                                Bundle params = new Bundle();
                                params.putString("audio_format", audioFormat);
                                AnalyticsLogger.logEvent(getApplicationContext(), "resolve_fail", params);
                            }
                        };

                        if (handler != null) {
                            handler.post(runnable);
                        }
                        return;
                    }

                    // A player failure is only logged to analytics. soundPlayer then stays null,
                    // and startPlayback ignores play requests.
                    try {
                        soundPlayer = new SoundPlayer(soundFile);

                    } catch (Exception e) {
                        Bundle params = new Bundle();
                        params.putString("audio_format", audioFormat);
                        AnalyticsLogger.logEvent(getApplicationContext(), "play_fail", params);
                    }
                } catch (final Exception e) {
                    AppLog.logDebug("soundFile e = " + e.toString());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();

                    Runnable runnable = new Runnable() {
                        public void run() {
                            showResultDialog(e, getResources().getText(R.string.read_error));

                            Bundle params = new Bundle();
                            params.putString("audio_format", audioFormat);
                            AnalyticsLogger.logEvent(getApplicationContext(), "resolve_fail", params);
                        }
                    };

                    if (handler != null) {
                        handler.post(runnable);
                    }
                    return;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (loading) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onSoundFileLoaded();
                        }
                    };
                    if (handler != null) {
                        handler.post(runnable);
                    }
                } else if (cancelled) {
                    finish();
                }
            }
        };
        loadThread.start();
    }

    /**
     * Runs on the UI thread after a successful load. Unless this is a re-edit whose EditSession
     * already has an edit type, it records the song's URL as the session's initial file. It then
     * gives the decoded file to the waveform, takes totalFrames from it, zeroes all scroll state,
     * selects the full span, and picks the save extension.
     */
    private void onSoundFileLoaded() {

        if (!wasEditContent || EditSession.getInstance().getCurrentEditType() == -1) {
            AppLog.logDebug("finishOpeningSoundFile()... " + song.mUrl);
            EditSession.getInstance().setInitialFile(song.mUrl);
        }
        AppLog.logDebug("getCurrentEditType() = " + EditSession.getInstance().getCurrentEditType());
        AppLog.logDebug("getInitialFile() = " + EditSession.getInstance().getInitialFile());

        if (editBySoundFile) {
            waveform.setSoundFile(soundFile);
        } else {
            waveform.setSoundFile(cheapSoundFile);
        }
        waveform.setDensity(density);
        totalFrames = waveform.getMaxPosition();

        dragging = false;
        scrollOffset = 0;
        targetOffset = 0;
        scrollVelocity = 0;
        resetPositions();
        // resetPositions already takes endPos from getMaxPosition, and this cap keeps it within
        // totalFrames.
        if (endPos > totalFrames) {
            endPos = totalFrames;
        }
        if (editBySoundFile) {
            outputExtension = ".wav";
        } else {
            outputExtension = getFileExtension(filePath);
        }
        updateDisplay();

        Bundle params = new Bundle();
        params.putString("audio_format", audioFormat);
        AnalyticsLogger.logEvent(getApplicationContext(), "resolve_success", params);
    }

    /**
     * Synchronized with startPlayback and stopPlayback so the playing flag and player state are
     * read consistently. While playing, the player's position in ms is converted to pixels, the
     * playhead is drawn and centered, and playback stops once it reaches playEndFrame.
     */
    synchronized private void updateDisplay() {
        if (playing) {
            int now;
            if (editBySoundFile) {
                now = soundPlayer.getCurrentPosition();
            } else {
                now = mediaPlayer.getCurrentPosition();
            }

            int frames = waveform.millisecsToPixels(now);
            waveform.setPlayback(frames);
            setScrollOffset(frames - (viewWidth / 2));
            if (now >= playEndFrame) {
                stopPlayback();
            }
        }

        // Apply the fling velocity, or ease toward the target offset, unless a marker is being dragged.

        if (!dragging) {
            if (scrollVelocity != 0) {
                // For example, a velocity of 300 moves by 10 and leaves 220, then by 7 leaving
                // 140, then by 4 leaving 60, then by 2 leaving 0. targetOffset follows so easing
                // does not pull back afterwards.
                int deltaOffset = scrollVelocity / 30;
                if (scrollVelocity > 80) {
                    scrollVelocity -= 80;
                } else if (scrollVelocity < -80) {
                    scrollVelocity += 80;
                } else {
                    scrollVelocity = 0;
                }
                scrollOffset += deltaOffset;
                // A fling stops once the view's midpoint would pass totalFrames or the left edge
                // would go below 0.
                if (scrollOffset + (viewWidth / 2) > totalFrames) {
                    scrollOffset = totalFrames - (viewWidth / 2);
                    scrollVelocity = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }
                targetOffset = scrollOffset;
            } else {
                // Easing covers a tenth of the remaining distance per call, and one pixel once
                // within 10. For example, target 200 from 100 moves to 110, then 119, and so on.
                // Integer division truncates toward zero, so a delta of -25 moves by -2.
                int delta = targetOffset - scrollOffset;
                int dir = 0;

                if (delta > 10) {
                    dir = (delta / 10);
                } else if (delta > 0) {
                    dir = 1;
                } else if (delta < -10) {
                    dir = (delta / 10);
                } else if (delta < 0) {
                    dir = -1;
                }
                scrollOffset += dir;
            }
        }

        // Passes the selection and scroll to the waveform and requests a redraw.
        waveform.setParameters(startPos, endPos, scrollOffset);
        waveform.invalidate();

        // Gives screen readers each marker's time, formatted by formatMarkerTime.
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " +
                formatMarkerTime(startPos));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " +
                formatMarkerTime(endPos));

        // The start marker sits at its pixel minus the scroll offset minus 2/5 of its inset:
        // startPos 300, scroll 100 and inset 30 give 300 - 100 - 12 = 188. Once the icon is
        // entirely left of the view it is made transparent and pinned at x = 0. Its return to full
        // opacity is posted through the handler.
        int startX = startPos - scrollOffset - startMarkerInset * 2 / 5;
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startMarkerVisible = true;
                            startMarker.setAlpha(1f);
                        }
                    }, 0);
                }
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        // The end marker is right-aligned on its pixel by subtracting its width, then shifted
        // right by 2/5 of its inset. It is hidden and pinned at 0 the same way as the start
        // marker.
        int endX = endPos - scrollOffset - endMarker.getWidth() + endMarkerInset * 2 / 5;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {

                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            endMarkerVisible = true;
                            endMarker.setAlpha(1f);
                        }
                    }, 0);
                }
            }
        } else {

            if (endMarkerVisible) {
                endMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }

        // The start marker is raised by a quarter of markerTopMargin (30 px gives -7). The end
        // marker's top margin puts it at the waveform's bottom, less its own height and 3/4 of
        // markerBottomMargin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                startX,
                -markerTopMargin / 4,
                -startMarker.getWidth(),
                -startMarker.getHeight());

        startMarker.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                endX,
                waveform.getMeasuredHeight() - endMarker.getHeight() - markerBottomMargin * 3 / 4,
                -startMarker.getWidth(),
                -startMarker.getHeight());

        endMarker.setLayoutParams(params);
    }

    /**
     * The icon and accessibility text always show the action the next press performs: stop while
     * playing, play otherwise.
     */
    private void enableDisableButtons() {
        if (playing) {
            playButton.setImageResource(R.drawable.ic_recording_edit_stop_red);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(R.drawable.ic_recording_edit_play_red);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Selects the whole file, from the pixel for 0 seconds to the waveform's maximum position.
     */
    private void resetPositions() {
        startPos = waveform.secondsToPixels(0.0);
        endPos = waveform.getMaxPosition();
    }

    /**
     * Bounds a pixel position to 0..totalFrames; -5 becomes 0 and totalFrames + 3 becomes
     * totalFrames.
     */
    private int clampPosition(int pos) {
        if (pos < 0)
            return 0;
        if (pos > totalFrames)
            return totalFrames;
        return pos;
    }

    /**
     * The scrollTo variants set a target centering the marker (position minus half the view width)
     * and redraw once. The setScrollTo variants only set the target and leave the redraw to the
     * caller.
     */
    private void scrollToStart() {
        scrollTo(startPos - (viewWidth / 2));
    }

    private void setScrollToStart() {
        setScrollOffset(startPos - (viewWidth / 2));
    }

    private void scrollToEnd() {
        scrollTo(endPos - (viewWidth / 2));
    }

    private void setScrollToEnd() {
        setScrollOffset(endPos - (viewWidth / 2));
    }

    private void scrollTo(int offset) {
        setScrollOffset(offset);
        updateDisplay();
    }

    /**
     * Requests are ignored during a marker drag. Otherwise the target is clamped so the window
     * stays inside the waveform: with totalFrames 2000 and viewWidth 1080, a request of 1500
     * becomes 920. When the file is narrower than the view, the result is 0.
     */
    private void setScrollOffset(int offset) {
        if (dragging) {
            return;
        }

        targetOffset = offset;
        if (targetOffset + viewWidth > totalFrames)
            targetOffset = totalFrames - viewWidth;
        if (targetOffset < 0)
            targetOffset = 0;
    }

    /**
     * Returns an empty string until the waveform has been initialized, so descriptions set before
     * loading carry no time.
     */
    private String formatMarkerTime(int frames) {
        if (waveform != null && waveform.isInitialized()) {
            return formatSeconds(waveform.pixelsToSeconds(frames));
        } else {
            return "";
        }
    }

    /**
     * Rounds to hundredths with a carry. 3.456 gives "3.46", 2.07 gives "2.07", and 4.996 rounds
     * to 100 hundredths, which carries to "5.00".
     */
    private String formatSeconds(double seconds) {
        int sec = (int) seconds;
        int hundredths = (int) ((seconds - sec) * 100 + .5);
        if (hundredths >= 100) {
            sec++;
            hundredths -= 100;
            if (hundredths < 10)
                hundredths *= 10;
        }

        if (hundredths < 10) {
            return sec + ".0" + hundredths;
        } else {
            return sec + "." + hundredths;
        }
    }

    /**
     * Pauses the active player rather than stopping it; for MediaPlayer that keeps it prepared, so
     * the next seekTo and start need no prepare. It then hides the playhead with -1, flips the
     * button, and clears the playback clock.
     */
    synchronized private void stopPlayback() {
        if (editBySoundFile && soundPlayer != null && soundPlayer.isPlaying()) {
            soundPlayer.pause();
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        waveform.setPlayback(-1);
        playing = false;
        enableDisableButtons();

        resetPositionTimer();

        AnalyticsLogger.logEvent(this, "main_pause");
    }

    /**
     * Toggles playback. When not playing it starts at pos and picks an end in ms: the start marker
     * if pos is before it, the end of the file if pos is past the end marker, and otherwise the
     * end marker. Both callers pass startPos, so the selected span plays. Any exception shows a
     * failure dialog whose OK button finishes the activity.
     */
    synchronized private void startPlayback(int pos) {
        if (playing) {
            stopPlayback();
            return;
        }
        if ((editBySoundFile && soundPlayer == null) || (!editBySoundFile && mediaPlayer == null)) {
            return;
        }

        try {
            playStartFrame = waveform.pixelsToMillisecs(pos);
            if (pos < startPos) {
                playEndFrame = waveform.pixelsToMillisecs(startPos);
            } else if (pos > endPos) {
                playEndFrame = waveform.pixelsToMillisecs(totalFrames);
            } else {
                playEndFrame = waveform.pixelsToMillisecs(endPos);
            }

            if (editBySoundFile) {
                // Reaching the end of the data also goes through stopPlayback, so the button and
                // clock reset even before updateDisplay sees playEndFrame.
                soundPlayer.setOnCompletionListener(new SoundPlayer.PlaybackListener() {
                    public void onCompletion() {
                        stopPlayback();
                    }
                });

                // playing is set before start so that the updateDisplay call below already tracks
                // the player's position.
                playing = true;

                soundPlayer.seekTo(playStartFrame);
                soundPlayer.start();
            } else {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    synchronized public void onCompletion(MediaPlayer arg0) {
                        stopPlayback();
                    }
                });

                playing = true;

                mediaPlayer.seekTo(playStartFrame);
                mediaPlayer.start();
            }
            updateDisplay();
            startPositionTimer();
            enableDisableButtons();

            AnalyticsLogger.logEvent(this, "edit_play");

            Bundle params = new Bundle();
            params.putString("audio_format", audioFormat);
            AnalyticsLogger.logEvent(getApplicationContext(), "play_success", params);

        } catch (Exception e) {
            showResultDialogById(e, R.string.play_error);
            Bundle params = new Bundle();
            params.putString("audio_format", audioFormat);
            AnalyticsLogger.logEvent(getApplicationContext(), "play_fail", params);
        }
    }

    /**
     * Bound to the thread that creates it, the UI thread in both places it is created, so posted
     * runnables and messages run there. The constructor ignores its argument.
     */
    private class PlaybackHandler extends Handler {

        public PlaybackHandler(Context context) {

        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 0:
                    // The cheap decoder failed; fall back to the full decoder.
                    editBySoundFile = true;
                    // Clearing loading and loadThread before calling loadWithSoundFile lets that
                    // method set up its own dialog, flags and thread from scratch.
                    loading = false;
                    loadThread = null;
                    cheapSoundFile = null;
                    loadWithSoundFile();
                    break;
                // Each tick advances the shown clock by one second, or jumps once to
                // pendingPositionMs, and then re-posts itself 1000 ms later. The chain runs until
                // resetPositionTimer or onDestroy removes message 2.
                case 2:
                    if (!isFinishing()) {
                        if (pendingPositionMs != 0) {
                            playPositionMs = pendingPositionMs;
                            pendingPositionMs = 0;
                        } else {
                            playPositionMs += 1000;
                        }
                        playTimeText.setText(DurationFormatter.formatDuration(playPositionMs));
                    }

                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * Only MediaPlayer is consulted. If it is already past 0, the first tick shows its position
     * plus 2000 ms, so 5000 ms becomes 7000. The hasMessages check keeps a second start from
     * creating two parallel tick chains.
     */
    public void startPositionTimer() {
        AppLog.logDebug("Record playingStart()");
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() != 0) {
            pendingPositionMs = mediaPlayer.getCurrentPosition() + 2000;
        }

        if (handler != null && !handler.hasMessages(2)) {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Removes the tick chain and shows zero. The null checks allow it to run before the views
     * exist.
     */
    public void resetPositionTimer() {
        pendingPositionMs = 0;
        playPositionMs = 0;
        if (handler != null) {
            handler.removeMessages(2);
        }
        if (playTimeText != null) {
            playTimeText.setText(DurationFormatter.formatDuration(playPositionMs));
        }
    }

    /**
     * A non-null exception marks a failure and sets RESULT_CANCELED, and null means success. In
     * both cases the dialog cannot be dismissed except by OK, which finishes the activity.
     */
    private void showResultDialog(Exception e, CharSequence message) {
        CharSequence title = null;
        if (e != null) {
            AppLog.logErrorMessage("Error: " + message);
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            AppLog.logDebug("Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    private void showResultDialogById(Exception e, int message) {
        showResultDialog(e, getResources().getText(message));
    }

    /**
     * Tries the name, then the name followed by 1 through 99, and returns the first path that
     * cannot be opened for reading. If "Rec.wav" exists, "Rec1.wav" is returned. It returns null
     * after 100 attempts. dir and filename are joined directly, so the path lands inside dir only
     * when dir ends with a separator.
     */
    private String makeUniqueFilename(CharSequence filename, String extension) {
        String dir = StoragePaths.getEditedSongDir(getApplicationContext());
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }

        String path_new = null;

        int k = 0;
        for (k = 0; k < 100; ++k) {
            if (k > 0) {
                path_new = dir + filename + k + extension;
            } else {
                path_new = dir + filename + extension;
            }

            // Any failure to open counts as the name being free, not only a missing file, and the
            // exception is reported through DeviceInfoReporter.
            try {
                RandomAccessFile f2 = new RandomAccessFile(new File(path_new), "r");
                f2.close();
            } catch (Exception e) {
                // Good, the file didn't exist.
                DeviceInfoReporter.reportDeviceInfo("EditAudioActivity --> makeRingtoneFilename()", "exception : " + e.toString());
                break;
            }
        }

        if (k >= 100) {
            return null;
        }

        return path_new;
    }

    /**
     * Turns the marker pixels into seconds and then into decoder frames, and records durationSec
     * as the span plus 0.5 (2.0 s to 12.2 s gives 10.7). On saveThread it picks a unique name and
     * writes the span. If writing fails it retries once, in SoundFile mode under ".m4a". It then
     * checks the output by decoding it again, and finally registers the file on the UI thread. The
     * spinner cannot be cancelled.
     */
    private void saveAudio(final CharSequence title) {
        double startTime = waveform.pixelsToSeconds(startPos);
        double endTime = waveform.pixelsToSeconds(endPos);
        final int startFrame = waveform.secondsToFrames(startTime);
        final int endFrame = waveform.secondsToFrames(endTime);
        durationSec = endTime - startTime + 0.5;
        // The record's incoming flag chooses the name, or 2 when there is no Song. The channel
        // value 4 matches the mRecorderChannel later given to the saved record.
        int direction = (song != null) ? song.mPhoneIsIncoming : 2;
        outputFilename = StoragePaths.buildRecordFileName(direction, "", 4, "");

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        saveThread = new Thread() {
            public void run() {

                String outPath = makeUniqueFilename(outputFilename, outputExtension);
                AppLog.logDebug("save() path = " + outPath);
                if (outPath == null) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            showResultDialogById(new Exception(), R.string.no_unique_filename);

                            Bundle params = new Bundle();
                            params.putString("audio_format", audioFormat);
                            AnalyticsLogger.logEvent(getApplicationContext(), "cut_save_play_fail", params);
                        }
                    };

                    if (handler != null) {
                        handler.post(runnable);
                    }
                    return;
                }
                File outFile = new File(outPath);

                // In SoundFile mode the retry switches outputExtension to ".m4a" and uses
                // writeFile instead of writeWavFile. The cheap decoder retries with the same
                // method and extension under a fresh unique name.
                boolean fail = false;
                try {
                    if (editBySoundFile) {
                        soundFile.writeWavFile(outFile, startFrame, endFrame - startFrame);
                    } else {
                        cheapSoundFile.writeFile(outFile, startFrame, endFrame - startFrame);
                    }
                } catch (Exception e) {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    // Captures the full stack trace as a string so it can go to the error log.
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);

                    AppLog.logErrorMessage("Error: Failed to create " + outPath);

                    AppLog.logErrorMessage("error : " + writer.toString());

                    fail = true;
                    if (editBySoundFile) {
                        outputExtension = ".m4a";
                    }
                }

                if (fail) {
                    outPath = makeUniqueFilename(outputFilename, outputExtension);
                    AppLog.logDebug("save() 2 path = " + outPath);
                    if (outPath == null) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                showResultDialogById(new Exception(), R.string.no_unique_filename);

                                Bundle params = new Bundle();
                                params.putString("audio_format", audioFormat);
                                AnalyticsLogger.logEvent(getApplicationContext(), "cut_save_play_fail", params);
                            }
                        };

                        if (handler != null) {
                            handler.post(runnable);
                        }
                        return;
                    }

                    File outFile2 = new File(outPath);
                    try {
                        if (editBySoundFile) {
                            soundFile.writeFile(outFile2, startFrame, endFrame - startFrame);
                        } else {
                            cheapSoundFile.writeFile(outFile2, startFrame, endFrame - startFrame);
                        }

                    } catch (Exception e) {
                        progressDialog.dismiss();

                        if (outFile2.exists()) {
                            outFile2.delete();
                        }

                        final CharSequence finalMessage;
                        final Exception finalException;
                        // Only an exception whose message is exactly "No space left on device"
                        // gets the specific no-space text, and every other failure gets
                        // write_error.
                        if (e.getMessage() != null &&
                                e.getMessage().equals("No space left on device")) {
                            finalMessage = getResources().getText(R.string.no_space_error);
                            finalException = e;
                        } else {
                            finalMessage = getResources().getText(R.string.write_error);
                            finalException = e;
                        }

                        Runnable runnable = new Runnable() {
                            public void run() {
                                showResultDialog(finalException, finalMessage);

                                Bundle params = new Bundle();
                                params.putString("audio_format", audioFormat);
                                AnalyticsLogger.logEvent(getApplicationContext(), "cut_save_play_fail", params);
                            }
                        };

                        if (handler != null) {
                            handler.post(runnable);
                        }
                        return;
                    }
                }
                // Re-opens the written file to confirm it decodes. The save fails only if
                // CheapSoundFile and then SoundFile both throw. Their progress callbacks return
                // true throughout.
                try {
                    CheapSoundFile.create(outPath, new CheapSoundFile.CheapProgressListener() {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            return true;
                        }
                    });
                } catch (final Exception e) {
                    try {
                        AppLog.logDebug("First try to load the new file to make sure it worked exception = " + e.toString());
                        SoundFile.create(outPath, new SoundFile.SoundFileProgressListener() {
                            public boolean reportProgress(double fractionComplete) {
                                return true;
                            }
                        }, destroyed);
                    } catch (final Exception e2) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        e2.printStackTrace();

                        Runnable runnable = new Runnable() {
                            public void run() {
                                showResultDialog(e2, getResources().getText(R.string.write_error));

                                Bundle params = new Bundle();
                                params.putString("audio_format", audioFormat);
                                AnalyticsLogger.logEvent(getApplicationContext(), "cut_save_play_fail", params);
                            }
                        };

                        if (handler != null) {
                            handler.post(runnable);
                        }
                        return;
                    }
                }

                // Registration touches dialogs and views, so it is posted to the UI thread. Any
                // exception there simply finishes the activity.
                final String finalOutputPath = outPath;
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (DurationFormatter.isScopedStorage()) {
                                scanAndAddToMediaStore(title, finalOutputPath, durationSec);
                            } else {
                                addToMediaStore(title, finalOutputPath, durationSec);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                };

                if (handler != null) {
                    handler.post(runnable);
                }
            }
        };
        saveThread.start();
    }

    /**
     * Used when scoped storage is off. Files of 512 bytes or less are deleted and reported as too
     * small. Otherwise it inserts a media store row; if the insert returns null it deletes any row
     * for the same path and tries once more, and if that also fails it deletes the file and
     * reports a write error. On success it returns the new URI as RESULT_OK and records the cut in
     * the app database.
     */
    private void addToMediaStore(CharSequence title, String outputPath, double durationSec) throws Exception {
        final File outFile = new File(outputPath);
        long fileSize = outFile.length();
        if (fileSize <= 512) {
            outFile.delete();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                    .setCancelable(false)
                    .show();
            return;
        }

        String artist = "" + getResources().getText(R.string.artist_name);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outputPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);


        values.put("artist", artist);
        // Stored in milliseconds as a double: a durationSec of 10.7 is written as 10700.0.
        values.put("duration", durationSec * 1000);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputPath);
        Uri newUri = getContentResolver().insert(uri, values);

        if (newUri == null) {
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outputPath});
            // Try insert again
            newUri = getContentResolver().insert(uri, values);
            if (newUri == null) {
                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outputPath});
                // Still failing
                outFile.delete();
                // insert failed so delete the file
                new AlertDialog.Builder(EditAudioActivity.this)
                        .setTitle(R.string.alert_title_failure)
                        .setMessage(R.string.write_error)
                        .setPositiveButton(R.string.alert_ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })
                        .setCancelable(false)
                        .show();
                return;
            }
        }

        setResult(RESULT_OK, new Intent().setData(newUri));
        // This local Song is the new media store entry and hides the field. this.song is still the
        // source recording, whose incoming flag the cut inherits.
        Song song = RecordDao.getSongByUri(getBaseContext(), newUri);
        if (song != null) {
            // An empty title falls back to "Cut_" followed by the current time in yyyy-MM-dd
            // HH:mm.
            if (TextUtils.isEmpty(title)) {
                title = "Cut_" + DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm");
            }
            song.mDateAdded = System.currentTimeMillis() / 1000;
            song.mDisplayName = String.valueOf(title);
            song.mIsEdited = 1;
            song.mIsCropEnable = 0;
            song.StartTime = DateUtils.currentDateTime();
            song.mRecorderChannel = 4;
            song.mPhoneIsIncoming = this.song.mPhoneIsIncoming;
            // The refresh event, toast and music-library step happen only when the database insert
            // succeeds. The activity finishes either way.
            boolean ret = RecordDao.insertRecord(getApplicationContext(), song);
            if (ret) {
                notifyListChanged();
                AnalyticsLogger.logEvent(this, "cropped_list_count");
                ToastCompat.makeText(EditAudioActivity.this, getResources().getString(R.string.save_success_message), 0).show();
            }

            if (ret && song != null) {
                addToMusicLibrary(song);
            }
        }
        finish();
    }

    /**
     * Used when scoped storage is on. After the same size check as addToMediaStore, it asks the
     * media scanner to index the file and does the record bookkeeping in the scan callback. A null
     * URI from the scan deletes the file and reports a write error. Exceptions thrown while
     * starting the scan are only printed.
     */
    private void scanAndAddToMediaStore(final CharSequence title, final String path,
            double durationSec) throws Exception {
        try {
            final File file = new File(path);
            final long fileSize = file.length();

            if (fileSize <= 512) {
                file.delete();
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_title_failure)
                        .setMessage(R.string.too_small_error)
                        .setPositiveButton(R.string.alert_ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })
                        .setCancelable(false)
                        .show();
                return;
            }

            if (!TextUtils.isEmpty(path)) {
                MediaScannerConnection.scanFile(this, new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                // The scanner answers on a background thread; dialogs, toasts and
                                // finish() belong on the UI thread.
                                runOnUiThread(new Runnable() { public void run() {
                                // The scan can finish after the user has left, so a finishing or
                                // destroyed activity skips the dialogs and record insert.
                                if (isFinishingOrDestroyed()) {
                                    return;
                                }
                                if (uri == null) {
                                    // insert failed so delete the file
                                    file.delete();
                                    new AlertDialog.Builder(EditAudioActivity.this)
                                            .setTitle(R.string.alert_title_failure)
                                            .setMessage(R.string.write_error)
                                            .setPositiveButton(R.string.alert_ok_button,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            finish();
                                                        }
                                                    })
                                            .setCancelable(false)
                                            .show();
                                } else {
                                    setResult(RESULT_OK, new Intent().setData(uri));
                                    Song song = RecordDao.getSongByUri(getBaseContext(), uri);

                                    if (song != null) {
                                        song.mDateAdded = System.currentTimeMillis() / 1000;
                                        // Same record fields as in addToMediaStore, including the
                                        // "Cut_" fallback name when the title is empty.
                                        song.mDisplayName = TextUtils.isEmpty(title) ? "Cut_" + DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm") : String.valueOf(title);
                                        song.mIsEdited = 1;
                                        song.mIsCropEnable = 0;
                                        song.StartTime = DateUtils.currentDateTime();
                                        song.mRecorderChannel = 4;
                                        song.mPhoneIsIncoming = EditAudioActivity.this.song.mPhoneIsIncoming;
                                        boolean ret = RecordDao.insertRecord(getApplicationContext(), song);
                                        if (ret) {
                                            notifyListChanged();
                                            AnalyticsLogger.logEvent(EditAudioActivity.this, "cropped_list_count");
                                            ToastCompat.makeText(EditAudioActivity.this, getResources().getString(R.string.save_success_message), 0).show();
                                        }

                                        if (ret && song != null) {
                                            addToMusicLibrary(song);
                                        }
                                    }
                                    finish();
                                }
                                }});
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback first so the file is not being previewed while it is written. If the markers
     * still cover the whole file and this is not a re-edit, it only shows a toast. Otherwise
     * SaveHelper's dialog gets a message bound to a new UI-thread handler; when that message is
     * dispatched, its obj is read as the chosen title and the save begins.
     */
    public void onSaveClicked() {
        if (playing) {
            stopPlayback();
        }

        if (!hasUnsavedEdits(startPos, endPos, totalFrames)) {
            ToastCompat.makeText(this, getResources().getString(R.string.save_with_no_edited), 0).show();
            return;
        }

        Message message = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Marks the start of a save in EditSession before the worker thread is created.
                EditSession.getInstance().beginSave();
                CharSequence filename = (CharSequence) msg.obj;
                saveAudio(filename);
            }
        });

        if (saveHelper != null) {
            saveHelper.showSaveDialog(this, displayName, message);
        }
        AnalyticsLogger.logEvent(this, "edit_done");
    }

    /**
     * Posts a refresh event on the default EventBus so any subscribed list can reload.
     */
    private void notifyListChanged() {
        EventBus.getDefault().post(new RefreshPageDataEvent());
    }

    /**
     * Returns everything from the last dot, dot included, so "/rec/call.mp3" gives ".mp3". With no
     * dot, lastIndexOf returns -1, the substring throws, and ".m4a" is returned.
     */
    private String getFileExtension(String filePath) {
        try {
            String extension = filePath.substring(filePath.lastIndexOf('.'), filePath.length());
            return extension;
        } catch (Exception e) {
            return ".m4a";
        }
    }

    /**
     * Re-edited content always counts as edited. Otherwise any marker away from the full span
     * counts: with totalFrames 500, start 0 and end 500 means no edits.
     */
    private boolean hasUnsavedEdits(int startPosition, int endPosition, int totalFrames) {
        if (wasEditContent) {
            return true;
        }
        return startPosition != 0 || endPosition != totalFrames;
    }

    /**
     * Reads the "is_add_music_library" preference, which defaults to false, into
     * addToLibraryEnabled, then asks SongQuery to mark the song. Any exception is printed and
     * ignored so the save flow can still finish.
     */
    private void addToMusicLibrary(Song song) {

        try {
            addToLibraryEnabled = (Boolean) PreferenceStore.getValue(this, "is_add_music_library", Boolean.valueOf(false));
            SongQuery.getInstance(this).markInMusicLibrary(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
