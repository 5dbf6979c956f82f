/*
 * Shows a bottom-docked popup for one call recording, where the user can play and seek it, share
 * it, add a note, mark it favorite, back it up or move it to the recycle bin. onCreate loads the
 * Song from the intent, refreshing it from the database, then sizes the window and takes the
 * shared PlayerController. It registers for player events and EventBus before binding the views.
 * Player events reach onMessage, which swaps the play icon and starts a handler loop that copies
 * the playback position into the seek bar and time label every 200 ms. Each record edit is a
 * RecordDao update followed by a RefreshPageDataEvent, and onDestroy undoes the registrations,
 * stops polling and stops playback.
 */
package call.recorder.callrecorder.modules.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.FileProvider;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.MessageListener;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.external.views.EditTextPreIme;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.modules.event.GoogleDriveDeleteEvent;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.google.GoogleLoginSettingActivity;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.util.AccessibilityUtils;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DateUtils;
import call.recorder.callrecorder.util.DurationFormatter;

import com.safedk.android.utils.Logger;

import java.io.File;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupWindowForPremActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MessageListener {

    private ImageView skipButton;
    private TextView titleView;
    private TextView playingTimeView;
    private TextView totalTimeView;
    private AppCompatSeekBar progressBar;
    private ImageView playButton;
    private LinearLayout shareButton;
    private LinearLayout editNoteButton;
    private LinearLayout backupButton;
    private LinearLayout favoriteButton;
    private Activity activity;
    private TextView noteView;
    /**
     * Shared player instance from PlayerController.getInstance; it is nulled in onDestroy, so
     * callbacks check it before use.
     */
    private PlayerController player;
    /**
     * Never null after loadSong, which falls back to an empty Song, so the click handlers and
     * bindViews read its fields without checks.
     */
    private Song song;
    private MessageDispatcher playerEvents;
    private ImageView favoriteIcon;
    private ImageView callStateIcon;
    /**
     * Set at the start of onDestroy, before super.onDestroy runs.
     */
    private boolean destroyed;
    private GoogleSignInManager googleManager;
    /**
     * Sign-in state captured in each onResume; the backup button branches on this cached value,
     * not on a fresh check.
     */
    private boolean driveConnected;
    /**
     * Seek target in milliseconds chosen while the player was neither playing nor paused; it is
     * applied and reset to 0 when event 1008 arrives in onMessage.
     */
    private long pendingSeekPosition = 0L;
    private int pageStyle = 0;
    /**
     * Polling loop on the main thread: a message with what 0 reads the position, updates the UI
     * and reposts itself every 200 ms while playing. Other what values are ignored. onDestroy sets
     * the field to null, and the null check inside the callback then stops any tick already
     * queued.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if ((progressHandler != null) && (player != null) && (message.what == 0)) {
                int position = player.getCurrentPosition();
                // The seek bar counts 200 ms steps. For example, position 12,345 ms becomes
                // progress 61 through integer division.
                int progress = position / 200;
                progressBar.setProgress(progress);
                playingTimeView.setText(DurationFormatter.formatDuration(position));
                if (player.isPlaying()) {
                    // Only reposts while playing, so the loop ends by itself on pause or stop and
                    // has to be restarted with a new what-0 message.
                    progressHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets the window receive touches that fall outside its bounds, since the popup covers
        // only part of the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.after_recording_tips_for_prem_dialog);
        applyUiFlags();
        getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixed height from a dimension resource, full width and bottom gravity give the window
        // its bottom-sheet shape; the attributes must be set back on the window to take effect.
        layoutParams.height = (int) getResources().getDimension(R.dimen.prem_call_result_height);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        // Must run before bindViews and shouldShowAccessibilityPrompt, which both read song.
        loadSong();
        player = PlayerController.getInstance(this);
        // A player left paused by another screen is stopped, so togglePlayback later sees no
        // current song and opens this recording from the start.
        if (player != null && player.isPaused()) {
            player.stop();
        }
        playerEvents = MessageDispatcher.getInstance();
        // Listeners are added here and removed in onDestroy with the same five codes; the two
        // lists must stay in sync.
        registerPlayerEvents();
        registerEventBus();
        activity = this;
        bindViews();
        AnalyticsLogger.logEvent(this, "callassis_sub_show");
        if (shouldShowAccessibilityPrompt()) {
            CommonUtils.showAccessibilityDialog(this);
        }
        // Read the subscription page style from the remote config
        try {
            // If the lookup throws, the exception is printed and pageStyle keeps its default of 0.
            Long style = RemoteConfigManager.getInstance().getRemoteConfig().getLong("subscription_page_style");
            if (style != null) {
                pageStyle = style.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleManager = GoogleSignInManager.getInstance();
        driveConnected = googleManager.isSignedIn();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that any check made during teardown already sees the
        // activity as destroyed.
        destroyed = true;
        super.onDestroy();
        unregisterPlayerEvents();
        unregisterEventBus();
        if (progressHandler != null) {
            // Passing null removes every pending message and callback, which stops the progress
            // loop before the field is cleared.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if (playButton != null) {
            playButton.setOnClickListener(null);
        }
        if ((player != null) && (player.isPlaying())) {
            player.stop();
        }
        player = null;
        song = null;
        activity = null;
    }

    @Override
    protected void onActivityResult(int i, int j, Intent data) {
        super.onActivityResult(i, j, data);
        // Only request code 10 is handled. If the accessibility service is now enabled, the event
        // is logged and the main-screen accessibility prompt preference is turned off.
        if (i == 10) {
            final boolean isWhiteListed = AccessibilityUtils.isAccessibilityServiceEnabled(
                    getApplicationContext(), CallAccessibilityService.class.getName());
            if (isWhiteListed) {
                AnalyticsLogger.logEvent(getApplicationContext(), "Accessibility_get");
                PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_isShow_access_main", false);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_skip_entrance:
                AnalyticsLogger.logEvent(this, "callassis_sub_show_close");
                onBackPressed();
                break;
            case R.id.iv_home_entrance:
                AnalyticsLogger.logEvent(this, "callassis_sub_show_back");
                openMainActivity(false);
                finish();
                break;
            case R.id.popup_audio_play_btn:
                togglePlayback();
                break;
            case R.id.action_view_share:
                AnalyticsLogger.logEvent(this, "callassis_sub_show_share");
                shareAudioFile();
                break;
            case R.id.action_view_edit_note:
                AnalyticsLogger.logEvent(this, "callassis_sub_show_note");
                showEditNoteDialog();
                break;
            // Deleting only sets is_recycle to 1 on rows whose file_url matches, so the file and
            // row stay and the record moves to the recycle bin. Playback is stopped first so the
            // file is not left playing.
            case R.id.action_view_delete:
                AnalyticsLogger.logEvent(this, "callassis_sub_show_delete");
                if (player != null && player.isPlaying()) {
                    player.stop();
                }

                song.mIsRecycle = 1;
                ContentValues values = new ContentValues();
                values.put("is_recycle", 1);
                String[] selectionArgs = { song.mUrl };
                boolean is_delete = RecordDao.updateRecords(getApplicationContext(), "Song", values, "file_url=? ", selectionArgs);
                if (is_delete) {
                    postRefreshEvent();
                }
                AppLog.logDebug("popup  deleteAudioFile ---> " + is_delete);
                if (is_delete) {
                    ToastCompat.makeText(this, getResources().getString(R.string.text_delete_succeed),
                            Toast.LENGTH_SHORT).show();
                }
                // MainActivity is opened whether or not the update succeeded; super.onBackPressed
                // then closes this popup.
                openMainActivity(false);
                super.onBackPressed();
                break;
            case R.id.action_view_backup:
                AnalyticsLogger.logEvent(this, "callassis_sub_show_backup");
                // When Drive is connected, a broadcast carrying the song id asks for this one file
                // to be saved. Otherwise playback stops and the login screen replaces the popup.
                if (driveConnected) {
                    Intent intent = new Intent("google_drive_save_specified_file_action");
                    intent.putExtra("songId", song.mId);
                    sendBroadcast(intent);
                    ToastCompat.makeText(this, getResources().getString(R.string.text_result_page_backup_tips), Toast.LENGTH_SHORT).show();
                } else {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    Intent intent = new Intent(this, GoogleLoginSettingActivity.class);
                    startActivityLogged(this, intent);
                    finish();
                }
                break;
            case R.id.action_view_favorite:
                AnalyticsLogger.logEvent(this, "callassis_sub_show_favorite");
                // Flips only between 0 and 1, updating the in-memory song, the database and the
                // icon together; any other status value leaves everything unchanged.
                if (song.mFavoriteStatus == 0) {
                    song.mFavoriteStatus = 1;
                    updateFavoriteStatus(song, 1);
                    favoriteIcon.setImageResource(R.drawable.ic_main_voice_faverite);
                } else if (song.mFavoriteStatus == 1) {
                    song.mFavoriteStatus = 0;
                    updateFavoriteStatus(song, 0);
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_line_gray);
                }
                break;
        }
    }

    private void loadSong() {
        try {
            // The parcelable extra is reloaded from the database by file URL so that fields
            // changed since the intent was built are current. If the extra is missing, reading
            // song.mUrl throws, the catch prints it, and the finally block installs an empty Song.
            song = getIntent().getParcelableExtra("current_click_song");
            Song newSong = RecordDao.getSongByFileUrl(getApplicationContext(), song.mUrl);
            if (newSong != null) {
                song = newSong;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (song == null) {
                song = new Song();
            }
        }
    }

    private void bindViews() {
        findViewById(R.id.action_view_delete).setOnClickListener(this);
        skipButton = (ImageView) findViewById(R.id.iv_skip_entrance);
        skipButton.setOnClickListener(this);
        findViewById(R.id.iv_home_entrance).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        String phoneNumber = song.mPhoneNumber;
        // The contact name is shown if there is one, otherwise the phone number.
        String title = TextUtils.isEmpty(song.mContactName) ? phoneNumber : song.mContactName;
        titleView.setText(title);
        playingTimeView = (TextView) findViewById(R.id.popup_current_audio_playing_time);
        playingTimeView.setText(DurationFormatter.formatDuration(0));
        totalTimeView = (TextView) findViewById(R.id.popup_audio_file_total_time);
        totalTimeView.setText(DurationFormatter.formatDuration(song.RecordingDuration));
        progressBar = (AppCompatSeekBar) findViewById(R.id.popup_audio_playing_progressbar);
        // The bar's maximum uses the same 200 ms unit as the polling loop. For example, a 61,000
        // ms recording gives a maximum of 305.
        progressBar.setMax(song.RecordingDuration / 200);
        progressBar.setOnSeekBarChangeListener(this);
        playButton = (ImageView) findViewById(R.id.popup_audio_play_btn);
        playButton.setOnClickListener(this);
        shareButton = (LinearLayout) findViewById(R.id.action_view_share);
        shareButton.setOnClickListener(this);
        noteView = (TextView) findViewById(R.id.tv_editnote);
        editNoteButton = (LinearLayout) findViewById(R.id.action_view_edit_note);
        editNoteButton.setOnClickListener(this);
        backupButton = (LinearLayout) findViewById(R.id.action_view_backup);
        backupButton.setOnClickListener(this);
        favoriteIcon = (ImageView) findViewById(R.id.iv_favorite);
        favoriteButton = (LinearLayout) findViewById(R.id.action_view_favorite);
        favoriteButton.setOnClickListener(this);
        callStateIcon = (ImageView) findViewById(R.id.popup_call_record_state);
        // Direction 0 shows the outgoing-call icon; any other value shows the incoming-call icon.
        if (song.mPhoneIsIncoming == 0) {
            callStateIcon.setImageResource(R.drawable.ic_main_voice_callout);
        } else {
            callStateIcon.setImageResource(R.drawable.ic_main_voice_callin);
        }
        if (song.mRecorderChannel == 1 && progressHandler != null) {
            progressHandler.sendEmptyMessageDelayed(1, 2000);
        }
        // A new screen starts with no pending seek.
        pendingSeekPosition = 0;
    }

    /**
     * Handles three cases. With no current song, this recording is opened; if it is this song,
     * playback toggles between pause and start; if another song is loaded, that one is stopped and
     * this one opened. Opening does not start the UI loop, which begins when event 1008 arrives in
     * onMessage.
     */
    private void togglePlayback() {
        try {
            Song currentSong = player.getCurrentSong();
            if (currentSong == null) {
                playingTimeView.setText(DurationFormatter.formatDuration(0));
                // The bar is reset to 0 only when no seek is pending, so a position the user
                // dragged to before opening stays visible until onMessage applies it.
                if (pendingSeekPosition <= 0) {
                    progressBar.setProgress(0);
                }
                player.open(song);
            } else if (currentSong.equals(song)) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            } else {
                player.stop();
                playingTimeView.setText(DurationFormatter.formatDuration(0));
                if (pendingSeekPosition <= 0) {
                    progressBar.setProgress(0);
                }
                player.open(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Player events handled in onMessage
    private void registerPlayerEvents() {
        playerEvents.addListener(1002, this);
        playerEvents.addListener(1004, this);
        playerEvents.addListener(1008, this);
        playerEvents.addListener(1010, this);
        playerEvents.addListener(1009, this);
    }

    private void unregisterPlayerEvents() {
        playerEvents.removeListener(1002, this);
        playerEvents.removeListener(1004, this);
        playerEvents.removeListener(1008, this);
        playerEvents.removeListener(1010, this);
        playerEvents.removeListener(1009, this);
    }

    /**
     * Stops playback and brings MainActivity forward with its audio page selected.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and clears the
     * activities above it. Failures are only printed.
     */
    private void openMainActivity(boolean isShowSub) {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("recordPlan", "localRecord");
            intent.putExtra("selected_audio_page", true);
            intent.putExtra("is_show_sub", isShowSub);
            intent.putExtra("come_from_popupwindow", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityLogged(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshPageDataEvent());
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case 1002:
                AppLog.logErrorMessage("popup player PLAYER_EVENT_TRACK_ENDED : " + MmkvPrefs.get("pref_play_audio_times", 0));
                int playBtnImageID = R.drawable.ic_play_prem_call_result;
                playButton.setImageResource(playBtnImageID);
                if (player != null) {
                    player.seekTo(0);
                }
                if (progressHandler != null) {
                    // A single tick is enough here because the player is not playing, so the loop
                    // does not repost.
                    progressHandler.sendEmptyMessage(0);
                }
                if (isActivityDestroyed()) {
                }
                break;
            case 1008:
                if (progressHandler != null) {
                    progressHandler.sendEmptyMessage(0);
                }

                playBtnImageID = R.drawable.ic_pause_prem_call_result;
                playButton.setImageResource(playBtnImageID);

                if (pendingSeekPosition > 0) {
                    player.seekTo(pendingSeekPosition);
                    pendingSeekPosition = 0;
                }
                break;
            case 1004:
                AppLog.logErrorMessage("player error : " + message.arg1);
                break;
            case 1010:
            case 1009:
                playBtnImageID = R.drawable.ic_play_prem_call_result;
                playButton.setImageResource(playBtnImageID);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean isManual) {
        if (isManual && player != null) {
            int msec = i * 200;
            long seekToPosition = (long) msec;
            if (!player.isPlaying() && !player.isPaused()) {
                pendingSeekPosition = seekToPosition;
            }
            player.seekTo(seekToPosition);
            playingTimeView.setText(DateUtils.formatDuration(msec));
            // Dragging to the last step while not playing counts as finished and rewinds. For
            // example, with a 61,000 ms duration, step 305 resets the bar, player and label to 0.
            boolean isAudioPlayingComplete = (i == (player.getDuration() / 200)) && !player.isPlaying();
            if (isAudioPlayingComplete) {
                progressBar.setProgress(0);
                player.seekTo(0);
                playingTimeView.setText(DateUtils.formatDuration(0));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns true at most three times over all launches, because a persisted counter goes 0, 1, 2
     * to 3 and then stays. It also needs the service to be off and the song to have no number or
     * the unknown-number string. As a side effect, it sets the main-screen enable preference while
     * the show preference is still true.
     */
    private boolean shouldShowAccessibilityPrompt() {
        final boolean isWhiteListed = AccessibilityUtils.isAccessibilityServiceEnabled(
                getApplicationContext(), CallAccessibilityService.class.getName());
        if (isWhiteListed) {
            return false;
        }
        boolean isNoPhoneNumber = song != null && (TextUtils.isEmpty(song.mPhoneNumber) || TextUtils.equals(song.mPhoneNumber, getResources().getString(R.string.unknow)));
        if (((Boolean) PreferenceStore.getValue(getApplicationContext(),
                "acr_new_pref", "pref_isShow_access_main", true)) && isNoPhoneNumber) {
            PreferenceStore.putValue(getApplicationContext(),
                    "acr_new_pref", "pref_enable_access_main", true);
        }
        int count = (int) PreferenceStore.getValue(getApplicationContext(), "pref_access_count", 0);
        if (count < 3 && isNoPhoneNumber) {
            PreferenceStore.putValue(getApplicationContext(), "pref_access_count", count + 1);
            return true;
        }
        return false;
    }

    public boolean isActivityDestroyed() {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    /**
     * True only when both the recording URL and the call UUID are non-empty; callers then match
     * rows by either of those columns instead of by file_url.
     */
    private boolean hasCallUuid(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    /**
     * Writes favorite_status to every row matched by UUID/URL or by file path, and posts a refresh
     * event only if RecordDao reports success; the caller has already updated the in-memory song.
     */
    public void updateFavoriteStatus(Song song, int status) {
        ContentValues values = new ContentValues();
        values.put("favorite_status", status);
        String whereClause;
        String[] whereArgs;
        if (hasCallUuid(song)) {
            whereClause = "rec_uuid=? or rec_url=?";
            whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
        } else {
            whereClause = "file_url=? ";
            whereArgs = new String[]{song.mUrl};
        }
        final boolean isSuccess = RecordDao.updateRecords(this, "Song",
                values,
                whereClause,
                whereArgs
        );
        if (isSuccess) {
            EventBus.getDefault().post(new RefreshPageDataEvent());
        }
    }

    private void shareAudioFile() {
        try {
            String audioFileUrl = song.mUrl;
            File audioFile = new File(audioFileUrl);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(getApplicationContext(), "call.recorder.automatic.acr.fileProvider",
                                audioFile));
            } else {
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
            }
            shareIntent.setType("audio/*");
            // Always goes through a chooser; any failure, such as the provider rejecting the path,
            // is caught and printed.
            startActivityLogged(this, Intent.createChooser(shareIntent, getResources().getString(R.string.share_audio_file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEditNoteDialog() {
        try {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_note_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            EditTextPreIme editNote = (EditTextPreIme) dialogView.findViewById(R.id.edit_note);
            TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
            TextView saveView = (TextView) dialogView.findViewById(R.id.save);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.hideKeyboard(view);
                    dialog.dismiss();
                }
            });
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.hideKeyboard(view);
                    // The dialog closes before validation, so empty input shows a toast and
                    // nothing is saved, and the user has to reopen the dialog.
                    dialog.dismiss();
                    String strNoteContent;
                    if (editNote == null) {
                        return;
                    }
                    Editable noteContent = editNote.getText();
                    if (noteContent == null) {
                        return;
                    }
                    strNoteContent = noteContent.toString();
                    if (TextUtils.isEmpty(strNoteContent)) {
                        ToastHelper.getInstance(getApplicationContext()).show(getResources().getString(R.string.empty_tip));
                        return;
                    }
                    String message;
                    ContentValues values = new ContentValues();
                    values.put("file_note", strNoteContent);
                    String whereClause;
                    String[] whereArgs;
                    // Rows are matched the same way as in updateFavoriteStatus.
                    if (hasCallUuid(song)) {
                        whereClause = "rec_uuid=? or rec_url=?";
                        whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
                    } else {
                        whereClause = "file_url=? ";
                        whereArgs = new String[]{song.mUrl};
                    }
                    final boolean isOk = RecordDao.updateRecords(
                            getApplicationContext(),
                            "Song",
                            values, whereClause,
                            whereArgs
                    );
                    if (isOk) {
                        song.mAudioFileNote = strNoteContent;
                        message = getResources().getString(R.string.edit_note_success);
                        postRefreshEvent();
                        noteView.setVisibility(View.VISIBLE);
                        noteView.setText(strNoteContent);
                        AnalyticsLogger.logEvent(PopupWindowForPremActivity.this, "callassis_sub_show_note_get");
                    } else {
                        // On failure the in-memory note is cleared and the note view hidden, even
                        // if a note was shown before.
                        message = getResources().getString(R.string.edit_note_un_success);
                        song.mAudioFileNote = "";
                        noteView.setVisibility(View.GONE);
                    }
                    ToastCompat.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
            dialog.show();

            // The keyboard is requested 200 ms after show, once the dialog's view is attached and
            // can take focus.
            editNote.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(editNote);
                }
            }, 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void applyUiFlags() {
        // HONEYCOMB is API 11, so API 12 to 18 hides the navigation bar through the decor view;
        // API 19 and up also sets immersive mode through the window attributes.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            window.setAttributes(winParams);
        }
    }

    private void registerEventBus() {
        // The isRegistered checks keep register and unregister from running twice, since either
        // can be reached more than once.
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
     * Drive删除一个备份之后执行的动作
     *
     * @param event : Drive删除之后的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GoogleDriveDeleteEvent(GoogleDriveDeleteEvent event) {
        // Runs on the main thread. The popup closes only when the delete-after-backup preference
        // is on; playback is stopped first.
        if (event == null) {
            return;
        }
        boolean isDeleteAfterBackup = (boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_delete_after_backup", false);
        if (isDeleteAfterBackup) {
            if (player != null) {
                player.stop();
            }
            finish();
        }
    }

    // Logs the call, then starts the activity if there is an intent
    public static void startActivityLogged(PopupWindowForPremActivity activity, Intent intent) {
        // Writes a fixed trace line before every launch through this helper.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/PopupWindowForPremActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped without starting anything.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
