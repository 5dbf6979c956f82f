/*
 * Shows a pop-up screen for one finished call recording, where the user can play it, seek, skip 15
 * seconds, favorite it, annotate it, share, back it up, delete it, or jump to other screens.
 * onCreate loads the Song from the intent, refreshes it from the database, binds the views,
 * chooses between a native ad and a hidden ad area, and starts a background waveform decode that
 * posts its result back through progressHandler. Playback runs through the shared
 * PlayerController, whose events arrive in onMessage and drive a 200 ms polling loop that keeps
 * the seek bar and time label in step. Seek bar steps, rewind, fast-forward and the polling loop
 * all use the same 200 ms per step scale. Counters and one-time flags in MmkvPrefs and
 * PreferenceStore decide when upgrade, rating, survey and accessibility prompts appear.
 */
package call.recorder.callrecorder.modules.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.FileProvider;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.MessageListener;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.crop.CheapSoundFile;
import call.recorder.callrecorder.crop.SoundFile;
import call.recorder.callrecorder.crop.edit.EditSession;
import call.recorder.callrecorder.crop.waveformview.WaveformViewForPlay;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.google.GoogleLoginSettingActivity;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.modules.settings.QualityFeedbackActivity;
import call.recorder.callrecorder.util.AccessibilityUtils;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DateUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.RateDialogs;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.IOException;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click, seek bar and player-event listener, so each of those callbacks is routed
 * by view id or message code inside a single switch.
 */
public class PopupWindowActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MessageListener {

    private TextView toolbarTitle;
    private Song currentSong;

    private ImageView playButton;
    private LinearLayout shareLayout;
    private LinearLayout backupLayout;
    private ImageView favoriteIcon;
    private TextView currentTimeText;

    private ViewGroup adContainer;
    private AppCompatSeekBar progressBar;
    private TextView totalTimeText;
    private PlayerController player;

    private MessageDispatcher playerEvents;
    /**
     * Seek target in milliseconds, chosen by dragging while the player is neither playing nor
     * paused; it is applied and reset to 0 when the playback-started event arrives, and while it
     * is above 0 togglePlayback leaves the seek bar where the user put it.
     */
    private long pendingSeekMs = 0;

    private RelativeLayout tipsLayout;
    private TextView tipsText;
    private ImageView tipsCloseButton;

    private OxNativeAdHelper nativeAdHelper;

    private ImageView editNumButton;
    private TextView skipButton;
    private Activity activity;
    private LinearLayout fastForwardLayout;
    private LinearLayout goBackLayout;
    private LinearLayout favoriteLayout;
    private LinearLayout editNoteLayout;
    /**
     * Filled from the remote config key in onCreate; it stays 0 when the lookup throws or returns
     * null.
     */
    private int subscriptionPageStyle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_recording_tips_dialog);
        AnalyticsLogger.logEvent(PopupWindowActivity.this, "callassis_show");

        loadSong();
        // The player is a shared instance, so a paused track left by another screen is stopped
        // here before this screen takes over.
        PlayerController instance = PlayerController.getInstance(this);
        player = instance;
        if (instance != null && instance.isPaused()) {
            instance.stop();
        }
        playerEvents = MessageDispatcher.getInstance();
        // Listeners are added before any playback can start so the first started event is not
        // missed; onDestroy removes the same five codes.
        registerPlayerListeners();
        activity = PopupWindowActivity.this;
        bindViews();

        // When this check passes, the ad area is only hidden and no native ad is requested;
        // otherwise a native ad is loaded, and the full-screen waiting activity may be opened
        // first.
        if (AdConfig.isInterstitialAdAllowed(this)) {
            adContainer.setVisibility(View.INVISIBLE);
        } else {
            if (AdConfig.isFullAdEnabled(this)) {
                DoneWaitingActivity.start(PopupWindowActivity.this, null);
            }
            loadNativeAd();
        }

        // Returns true at most three times in all, and only while the accessibility service is off
        // and the call has no usable number.
        if (shouldShowAccessibilityTips()) {
            CommonUtils.showAccessibilityDialog(PopupWindowActivity.this);
        }

        // Any failure reading the remote value is swallowed so the screen still opens with the
        // default style.
        try {
            final Long subscriptionPageStyleLong = RemoteConfigManager.getInstance().getRemoteConfig()
                    .getLong("subscription_page_style");
            if (subscriptionPageStyleLong != null) {
                subscriptionPageStyle = subscriptionPageStyleLong.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Today's start time and the last-shown time together limit the short-recording prompt
        // further down to once per calendar day.
        final long lastTimeIssueRecord = MmkvPrefs.get("pref_statistics_issue_record_last_time", 0L);
        final long todayStartTime = AppVersion.getTodayStartMillis();

        try {
            if (currentSong != null) {
                audioPath = currentSong.mUrl.toString().replaceFirst("file://", "");
                audioPath = audioPath.replaceAll("%20", " ");

                // An empty path ends onCreate early, so no waveform loads and the short-recording
                // prompt is skipped.
                if (TextUtils.isEmpty(audioPath)) {
                    return;
                }

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The display density is stored so the waveform view can scale its drawing once
                // the decode finishes.
                density = metrics.density;

                if (useDefaultWaveform) {
                    loadWaveform();
                } else {
                    loadWaveformWithPlayer();
                }

                // Placed after the waveform load on purpose: the decode always starts, and only
                // the prompt is skipped when it was already shown today.
                if (lastTimeIssueRecord >= todayStartTime) {
                    return;
                }

                // Fires once per install, for the first recording shorter than one second; both
                // the daily timestamp and the one-time flag are written before MainActivity is
                // opened with the tips extra.
                if (MmkvPrefs.get("first_below_1000_millisecond_show_tips", true)) {
                    if (currentSong.RecordingDuration < 1000) {
                        MmkvPrefs.put("pref_statistics_issue_record_last_time", System.currentTimeMillis());

                        AnalyticsLogger.logEvent(PopupWindowActivity.this, "push_sub_show_3time");
                        MmkvPrefs.put("first_below_1000_millisecond_show_tips", false);

                        Intent intent = new Intent();
                        intent.setClass(PopupWindowActivity.this, MainActivity.class);
                        intent.putExtra("recordPlan", "localRecord");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("is_show_sub_tips", true);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animateAdEnter();
        // Sign-in state is read again on every resume, so returning from the login screen changes
        // how the backup button behaves.
        manager = GoogleSignInManager.getInstance();
        isSubscribed = manager.isSignedIn();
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
        // Clearing isLoading makes both loader threads skip posting onWaveformLoaded and makes
        // their progress listeners report false.
        isDestroying = true;
        isLoading = false;
        super.onDestroy();

        unregisterPlayerListeners();
        destroyNativeAd();

        // Pending polling messages and posted waveform callbacks are dropped, and the null field
        // makes the handler callback and the loader threads stop at their null checks.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }

        if (playButton != null) {
            playButton.setOnClickListener(null);
        }

        // Only a playing track is stopped; the shared player is then released from this screen by
        // clearing the reference.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        player = null;
        currentSong = null;
        activity = null;

        if (adContainer != null) {
            adContainer.clearAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the user comes back with the service enabled, the main-screen accessibility flag is
        // cleared, so shouldShowAccessibilityTips no longer sets the enable flag.
        if (requestCode == 10) {
            if (AccessibilityUtils.isAccessibilityServiceEnabled(
                    PopupWindowActivity.this.getApplicationContext(), CallAccessibilityService.class.getName())) {
                AnalyticsLogger.logEvent(PopupWindowActivity.this.getApplicationContext(), "Accessibility_get");
                PreferenceStore.putValue(PopupWindowActivity.this.getApplicationContext(),
                        "acr_new_pref", "pref_isShow_access_main", false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The player is stopped before leaving because the details screen receives the same
            // Song and this activity finishes right after.
            case R.id.iv_edit_num_entrance:
                if (player != null && player.isPlaying()) {
                    player.stop();
                }

                Boolean edit_guide = (Boolean) PreferenceStore.getValue(getApplicationContext(),
                        "acr_new_pref", "pref_edit_guide", true);
                // The edit guide flag is switched off on first use, so later visits to the details
                // screen see it as already shown.
                if (edit_guide) {
                    PreferenceStore.putValue(getApplicationContext(),
                            "acr_new_pref", "pref_edit_guide", false);
                }
                Intent editNumIntent = new Intent();
                editNumIntent.setClass(PopupWindowActivity.this, DetailsAudioFileActivity.class);
                editNumIntent.putExtra("current_click_song", currentSong);
                editNumIntent.putExtra("come_from_popupwindow", true);
                editNumIntent.putExtra("is_show_edit_num_page", true);
                editNumIntent.putExtra("current_page", MergeListFragment.PageType.INBOX_PAGE);
                editNumIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(editNumIntent);
                finish();

                break;

            // Same as pressing back: the activity is closed without opening another screen.
            case R.id.iv_skip_entrance:
                onBackPressed();
                break;

            case R.id.iv_home_entrance:
                returnToMain(false);
                finish();
                break;

            case R.id.popup_audio_play_btn:
                togglePlayback();
                break;
            case R.id.action_view_favorite:
                AnalyticsLogger.logEvent(PopupWindowActivity.this, "favorite_callassis");

                // Only the values 0 and 1 are toggled; the in-memory Song, the database row and
                // the icon change together, and any other status value leaves all three unchanged.
                if (currentSong.mFavoriteStatus == 0) {
                    currentSong.mFavoriteStatus = 1;
                    updateFavoriteStatus(currentSong, currentSong.mFavoriteStatus);

                    favoriteIcon.setImageResource(R.drawable.ic_main_voice_faverite);
                } else if (currentSong.mFavoriteStatus == 1) {
                    currentSong.mFavoriteStatus = 0;
                    updateFavoriteStatus(currentSong, currentSong.mFavoriteStatus);

                    favoriteIcon.setImageResource(R.drawable.ic_favorite_line_gray);
                }

                break;
            case R.id.action_view_edit_note:
                AnalyticsLogger.logEvent(PopupWindowActivity.this, "note_callassis");

                openEditNotes();
                break;
            case R.id.action_view_goback:
                rewindPlayback();
                break;

            case R.id.action_view_fast_forward:
                // The duration comes from the Song record rather than the player, so fast-forward
                // works before playback has been opened.
                fastForward(currentSong.RecordingDuration);
                break;

            case R.id.action_view_share:
                AnalyticsLogger.logEvent(PopupWindowActivity.this, "share_callassis");
                // With this check passing, sharing goes straight to the system chooser; otherwise
                // the user is sent to the subscription screen and this pop-up closes.
                if (AdConfig.isInterstitialAdAllowed(PopupWindowActivity.this)) {
                    shareRecording();
                } else {
                    startActivity(new Intent(PopupWindowActivity.this, SubscriptionAdsActivity.class));
                    finish();
                }

                break;

            case R.id.action_view_backup:
                AnalyticsLogger.logEvent(PopupWindowActivity.this, "backup_callassis");
                if (AdConfig.isInterstitialAdAllowed(PopupWindowActivity.this)) {
                    // A signed-in user gets a broadcast asking for this song id to be saved to the
                    // drive, plus a toast; otherwise playback stops and the login settings screen
                    // opens.
                    if (isSubscribed) {
                        Intent intent = new Intent("google_drive_save_specified_file_action");
                        intent.putExtra("songId", currentSong.mId);
                        sendBroadcast(intent);

                        ToastCompat.makeText(PopupWindowActivity.this,
                                getResources().getString(R.string.text_result_page_backup_tips), Toast.LENGTH_SHORT).show();
                    } else {
                        if (player != null && player.isPlaying()) {
                            player.stop();
                        }
                        startActivity(new Intent(PopupWindowActivity.this, GoogleLoginSettingActivity.class));
                        finish();
                    }
                } else {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    startActivity(new Intent(PopupWindowActivity.this, SubscriptionAdsActivity.class));
                    finish();
                }

                break;
            case R.id.action_view_delete:
                AnalyticsLogger.logEvent(PopupWindowActivity.this, "delete_callassis");

                if (player != null && player.isPlaying()) {
                    player.stop();
                }

                // Deletion is a soft delete: every row with this file URL gets is_recycle set to
                // 1, and the audio file itself is not touched here.
                currentSong.mIsRecycle = 1;
                ContentValues values = new ContentValues();
                values.put("is_recycle", 1);
                String where = "file_url=? ";
                String[] selectionArgs = {currentSong.mUrl};

                boolean success = RecordDao.updateRecords(getApplicationContext(), "Song",
                        values, where, selectionArgs);
                // Lists elsewhere refresh only when the update succeeded; the main screen is
                // opened and this one closed either way.
                if (success) {
                    postRefreshEvent();
                }

                AppLog.logDebug("popup  deleteAudioFile ---> " + success);
                if (success) {
                    ToastCompat.makeText(PopupWindowActivity.this,
                            getResources().getString(R.string.text_delete_succeed), Toast.LENGTH_SHORT).show();
                }

                returnToMain(false);

                // Calls the superclass directly; the override above adds nothing, so this simply
                // finishes the pop-up.
                super.onBackPressed();

                break;

            case R.id.iv_tips_close:
                tipsLayout.setVisibility(View.GONE);
                break;
        }
    }

    private GoogleSignInManager manager;
    /**
     * Holds the sign-in result read in onResume, which decides the backup branch in onClick.
     */
    private boolean isSubscribed;

    /**
     * Prefers the database copy found by file URL over the passed-in parcel, so favorite and note
     * changes made elsewhere show up.
     */
    private void loadSong() {
        try {
            currentSong = getIntent().getParcelableExtra("current_click_song");
            // If the extra is missing, currentSong is null and reading mUrl throws, which the
            // catch absorbs.
            Song foundSong = RecordDao.getSongByFileUrl(getApplicationContext(), currentSong.mUrl);
            if (foundSong != null) {
                currentSong = foundSong;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Guarantees a non-null Song for bindViews and onClick, which read its fields without
            // checking.
            if (currentSong == null) {
                currentSong = new Song();
            }
        }
    }

    /**
     * Read from remote config in bindViews; stays false when the lookup throws.
     */
    private boolean interstitialEnabled = false;

    private void bindViews() {
        findViewById(R.id.action_view_delete).setOnClickListener(this);

        editNumButton = findViewById(R.id.iv_edit_num_entrance);
        editNumButton.setOnClickListener(this);

        skipButton = findViewById(R.id.iv_skip_entrance);
        skipButton.setOnClickListener(this);

        findViewById(R.id.iv_home_entrance).setOnClickListener(this);

        toolbarTitle = findViewById(R.id.toolbar_title);
        // Shows the contact name when there is one, otherwise the raw phone number.
        String number = currentSong.mPhoneNumber;
        if (!TextUtils.isEmpty(currentSong.mContactName)) {
            number = currentSong.mContactName;
        }
        toolbarTitle.setText(number);

        currentTimeText = findViewById(R.id.popup_current_audio_playing_time);
        currentTimeText.setText(DurationFormatter.formatDuration(0));

        totalTimeText = findViewById(R.id.popup_audio_file_total_time);
        totalTimeText.setText(DurationFormatter.formatDuration(currentSong.RecordingDuration));

        progressBar = findViewById(R.id.popup_audio_playing_progressbar);
        int interval = 200;
        // Each step is 200 ms, and integer division drops the rest, so a 61,250 ms recording gives
        // a maximum of 306.
        progressBar.setMax(currentSong.RecordingDuration / interval);
        progressBar.setOnSeekBarChangeListener(this);

        playButton = findViewById(R.id.popup_audio_play_btn);
        playButton.setOnClickListener(this);

        goBackLayout = findViewById(R.id.action_view_goback);
        goBackLayout.setOnClickListener(this);

        fastForwardLayout = findViewById(R.id.action_view_fast_forward);
        fastForwardLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.action_view_share);
        shareLayout.setOnClickListener(this);

        editNoteLayout = findViewById(R.id.action_view_edit_note);
        editNoteLayout.setOnClickListener(this);

        backupLayout = findViewById(R.id.action_view_backup);
        backupLayout.setOnClickListener(this);

        favoriteIcon = findViewById(R.id.iv_favorite);
        favoriteLayout = findViewById(R.id.action_view_favorite);
        favoriteLayout.setOnClickListener(this);

        tipsLayout = findViewById(R.id.tips_layout);
        tipsText = findViewById(R.id.tv_tips_des);
        tipsCloseButton = findViewById(R.id.iv_tips_close);
        tipsCloseButton.setOnClickListener(this);

        // Underlines the tip text so it reads as a link; both branches below make it clickable.
        tipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipsText.getPaint().setAntiAlias(true);

        if (DurationFormatter.isAccessibilityRequired()) {
            tipsLayout.setVisibility(View.VISIBLE);

            boolean isAccessibilityEnabled = DurationFormatter.isServiceRunning(
                    PopupWindowActivity.this, CallAccessibilityService.class);

            // With the service not running, tapping the tip opens the system accessibility
            // settings, shows a long custom toast with a Lottie animation from the app assets, and
            // closes the pop-up.
            if (!isAccessibilityEnabled) {
                tipsText.setText(getResources().getString(R.string.text_result_page_tips_accessibility));

                tipsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent(PopupWindowActivity.this, "accessibility_callassis");

                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);

                        View layout = getLayoutInflater().inflate(R.layout.toast_accessibility_tips, null);
                        LottieAnimationView lottieAnimationView = layout.findViewById(R.id.lottie_animation_view);
                        lottieAnimationView.setAnimation("accessibility_tips.json");
                        lottieAnimationView.setImageAssetsFolder("accessibility_tips_images");
                        lottieAnimationView.playAnimation();

                        Toast toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();

                        finish();
                    }
                });
            } else {
                // With the service running, the tip instead leads to the subscription screen.
                tipsText.setText(getResources().getString(R.string.text_result_page_tips_subs));
                tipsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent(PopupWindowActivity.this, "merge_sub_callassis");
                        startActivity(new Intent(PopupWindowActivity.this, SubscriptionActivity.class));
                        finish();
                    }
                });
            }
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

        adContainer = findViewById(R.id.ad_all_layout);

        try {
            interstitialEnabled = RemoteConfigManager.getInstance().getRemoteConfig()
                    .getBoolean("bool_interstitial_after_recording_enable");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recordings on channel 1 queue a message 1 two seconds later; the handler's switch only
        // acts on message 0.
        if (currentSong.mRecorderChannel == 1) {
            if (progressHandler != null) {
                progressHandler.sendEmptyMessageDelayed(1, 2000L);
            }
        }

        // Clears any seek left over, so a fresh screen starts playback from the beginning.
        pendingSeekMs = 0;

        waveformView = findViewById(R.id.waveform);
        maxFrame = 0;

        try {
            // At this point the decode from onCreate has normally not finished, so these branches
            // only attach data already loaded; otherwise onWaveformLoaded attaches it later.
            if (useDefaultWaveform) {
                if (waveformData != null && !waveformView.isReady()) {
                    waveformView.setSoundFile(this, waveformData);
                    waveformView.setDensity(density);
                    maxFrame = waveformView.getMaxFrames();
                }
            } else {
                if (audioWaveform != null && !waveformView.isReady()) {
                    waveformView.setSoundFile(this, audioWaveform);
                    waveformView.setDensity(density);
                    maxFrame = waveformView.getMaxFrames();
                }
            }
        } catch (Exception ignored) {
        }
    }

    // region Media playback
    private void togglePlayback() {
        try {
            // Three cases: nothing loaded opens this song; this song loaded toggles pause and
            // resume; another song loaded is stopped and replaced by this one.
            Song playingSong = player.getCurrentSong();

            if (playingSong == null) {
                currentTimeText.setText(DurationFormatter.formatDuration(0));
                // A pending drag target keeps the seek bar in place; the started event applies the
                // seek afterwards.
                if (pendingSeekMs <= 0) {
                    progressBar.setProgress(0);
                }

                player.open(currentSong);
                AnalyticsLogger.logEvent(getApplicationContext(), "popup_window_play_recording");
            } else {
                // Compares the loaded song with this screen's song through Song.equals.
                if (playingSong.equals(currentSong)) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                } else {
                    player.stop();

                    currentTimeText.setText(DurationFormatter.formatDuration(0));
                    if (pendingSeekMs <= 0) {
                        progressBar.setProgress(0);
                    }

                    player.open(currentSong);
                    AnalyticsLogger.logEvent(getApplicationContext(), "popup_window_play_recording");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerPlayerListeners() {
        playerEvents.addListener(1002, this);
        playerEvents.addListener(1004, this);
        playerEvents.addListener(1008, this);
        playerEvents.addListener(1010, this);
        playerEvents.addListener(1009, this);
    }

    private void unregisterPlayerListeners() {
        playerEvents.removeListener(1002, this);
        playerEvents.removeListener(1004, this);
        playerEvents.removeListener(1008, this);
        playerEvents.removeListener(1010, this);
        playerEvents.removeListener(1009, this);
    }

    /**
     * Stops playback before opening MainActivity with CLEAR_TOP and the audio page selected, so
     * any existing main screen above the root is reused instead of stacked.
     */
    private void returnToMain(boolean showSubscription) {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("recordPlan", "localRecord");
            intent.putExtra("selected_audio_page", true);
            intent.putExtra("is_show_sub", showSubscription);
            intent.putExtra("come_from_popupwindow", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the details screen on its notes page for the same Song, after stopping playback, then
     * closes the pop-up.
     */
    private void openEditNotes() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            Intent intent = new Intent();
            intent.setClass(PopupWindowActivity.this, DetailsAudioFileActivity.class);
            intent.putExtra("current_click_song", currentSong);
            intent.putExtra("come_from_popupwindow", true);
            intent.putExtra("is_show_edit_notes_page", true);
            intent.putExtra("current_page", MergeListFragment.PageType.INBOX_PAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and also receives the waveform callbacks posted by the loader
     * threads.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After onDestroy clears the field or player, late messages are ignored.
            if (progressHandler == null || player == null) {
                return false;
            } else {
                switch (msg.what) {
                    // 0: sync the seek bar and time label with the player position
                    case 0: {
                        int currentPositionTime = player.getCurrentPosition();
                        int interval = 200;
                        // Converts milliseconds to seek bar steps, for example 12,345 ms becomes
                        // step 61.
                        int progress = currentPositionTime / interval;
                        progressBar.setProgress(progress);
                        currentTimeText.setText(DurationFormatter.formatDuration(currentPositionTime));

                        // The loop keeps itself going every 200 ms only while playing; a pause
                        // ends it until the next started or ended event sends message 0 again.
                        if (player.isPlaying()) {
                            progressHandler.sendEmptyMessageDelayed(0, 200);
                        }

                        break;
                    }
                }

                return false;
            }
        }
    });

    private void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshPageDataEvent());
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // playback started
            case 1008: {
                if (progressHandler != null) {
                    // Starts the 200 ms polling loop for the new playback.
                    progressHandler.sendEmptyMessage(0);
                }

                playButton.setImageResource(R.drawable.ic_pause_result_page);
                // A seek chosen while the player was idle can only be applied once the track is
                // open, so it is applied here and then cleared.
                if (pendingSeekMs > 0) {
                    player.seekTo(pendingSeekMs);
                    pendingSeekMs = 0;
                }

                break;
            }
            // track ended
            case 1002:
                AppLog.logErrorMessage("popup player PLAYER_EVENT_TRACK_ENDED : " + MmkvPrefs.get("pref_play_audio_times", 0));
                playButton.setImageResource(R.drawable.ic_play_result_page);

                if (player != null) {
                    // Rewinds to the start and polls once so the bar and label show 0 after the
                    // track ends.
                    player.seekTo(0L);
                }
                if (progressHandler != null) {
                    progressHandler.sendEmptyMessage(0);
                }

                // When the screen is closing, no prompt is opened and the play counter is not
                // incremented.
                if (isFinishingOrDestroyed()) {
                    return;
                }

                if (!DurationFormatter.isSubscribed(this)) {
                    // The counter holds how many earlier completions there were: on the first
                    // completion (count 0) a user failing the subscription check sees the upgrade
                    // screen, at most once in all.
                    if (MmkvPrefs.get("pref_play_audio_times", 0) == 0) {
                        if (!MmkvPrefs.get("pref_show_is_record_able", false)) {
                            AnalyticsLogger.logEvent(PopupWindowActivity.this, "recorded_play_show");

                            MmkvPrefs.put("pref_show_is_record_able", true);
                            Intent intent = new Intent(PopupWindowActivity.this, RecordUpgradeActivity.class);
                            startActivity(intent);
                        }

                    }

                    // Rating prompts come on the 2nd and 5th completions, passing the completion
                    // number; users passing the subscription check also get one on the 10th.
                    if (MmkvPrefs.get("pref_play_audio_times", 0) == 1 || MmkvPrefs.get("pref_play_audio_times", 0) == 4) {
                        RateDialogs.showRateDialogWithDelay(this,
                                MmkvPrefs.get("pref_play_audio_times", 0) + 1);
                    }
                } else {
                    if (MmkvPrefs.get("pref_play_audio_times", 0) == 1 ||
                            MmkvPrefs.get("pref_play_audio_times", 0) == 4 ||
                            MmkvPrefs.get("pref_play_audio_times", 0) == 9) {
                        RateDialogs.showRateDialogWithDelay(this,
                                MmkvPrefs.get("pref_play_audio_times", 0) + 1);
                    }
                }

                // The 10th completion (count 9) opens the quality survey once for users failing
                // the subscription check.
                if (MmkvPrefs.get("pref_play_audio_times", 0) == 9 &&
                        !MmkvPrefs.get("pref_is_quality_survey_shown", false)) {
                    if (!DurationFormatter.isSubscribed(this)) {
                        MmkvPrefs.put("pref_is_quality_survey_shown", true);
                        Intent intent = new Intent(PopupWindowActivity.this, QualityFeedbackActivity.class);
                        startActivity(intent);
                    }
                }

                // Incremented last so every check above sees the count of earlier completions.
                MmkvPrefs.put("pref_play_audio_times", MmkvPrefs.get("pref_play_audio_times", 0) + 1);

                break;

            case 1009:
            // Both codes only switch the button back to the play icon.
            case 1010: {
                playButton.setImageResource(R.drawable.ic_play_result_page);
                break;
            }
            // player error
            case 1004: {
                AppLog.logErrorMessage("player error : " + msg.arg1);
                break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; setProgress calls from the polling loop also arrive here
        // and must not feed back into the player.
        if (fromUser) {
            if (player != null) {
                int interval = 200;
                long time_progress = progress * interval;
                // An idle player cannot seek yet, so the target is also stored for the started
                // event to apply.
                if (!player.isPlaying() && !player.isPaused()) {
                    pendingSeekMs = time_progress;
                }

                player.seekTo(time_progress);

                currentTimeText.setText(DateUtils.formatDuration((int) time_progress));
                // Dragging onto the last step while not playing rewinds everything to the start.
                // Example: getDuration() of 60,000 ms gives last step 300.
                if (progress == player.getDuration() / interval) {
                    if (!player.isPlaying()) {
                        progressBar.setProgress(0);
                        player.seekTo(0L);
                        currentTimeText.setText(DateUtils.formatDuration(0));
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    // endregion

    private void loadNativeAd() {
        String nativeAdId = "";
        // Picks the ad unit id from the mediation platform value, 0 or any other.
        if (OxAdSdkManager.getInstance().getMediationPlatform(this) == 0) {
            nativeAdId = "NATIVE_AD_UNIT_ID_PLACEHOLDER";
        } else {
            nativeAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        }

        nativeAdHelper = OxNativeAdHelper.createAd(PopupWindowActivity.this, nativeAdId);
        ViewBinder binder = new ViewBinder.Builder()
                .setLayoutId(R.layout.native_ad_result_layout)
                .setMediaId(R.id.ad_main_image)
                .setIconId(R.id.icon_image)
                .setTitleId(R.id.ad_title)
                .setBodyId(R.id.ad_desc)
                .setActionId(R.id.ad_action)
                .setOptionViewId(R.id.ad_choice)
                .build();
        nativeAdHelper.setViewBinder(binder);

        nativeAdHelper.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Showing waits for the load callback; a failed load leaves the ad area as it was.
                showNativeAd();
            }

            @Override
            public void onAdLoadFailed(String code, String message) {
                super.onAdLoadFailed(code, message);
            }
        });

        OxNativeAdHelper nativeAd = nativeAdHelper;
        nativeAd.loadAd();
    }

    private void showNativeAd() {
        OxNativeAdHelper currentAd = nativeAdHelper;
        // Nothing is shown when the ad was destroyed or is not ready yet.
        if (currentAd == null || !currentAd.isReady()) {
            return;
        }

        if (adContainer != null) {
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            // Old ad views are removed before inserting the new one so a second load does not
            // stack two ads.
            adContainer.removeAllViews();
            nativeAdHelper.showAd(adContainer, "ACR_N_CallResult");
            animateAdEnter();
        }
    }

    private void destroyNativeAd() {
        if (nativeAdHelper != null) {
            nativeAdHelper.destroyAd();
        }
    }

    private int initialFrame = this.startFrame;
    private SoundFile waveformData;
    private CheapSoundFile audioWaveform;
    /**
     * Picks which decoder runs and which of the two loaded waveform fields the view receives.
     */
    private boolean useDefaultWaveform = true;
    /**
     * Set by loadWaveform; the loader threads and progress listeners read it, and onDestroy clears
     * it.
     */
    private boolean isLoading;
    private boolean isSeekPending;
    private int waveformStart;
    private int waveformEnd;
    private int waveformOffset;
    private WaveformViewForPlay waveformView;
    private int startFrame;
    private int endFrame;
    private int maxFrame;

    /**
     * Plain file path taken from the Song URL in onCreate and used by both waveform loaders.
     */
    private String audioPath;
    private String audioExtension = ".wav";
    private float density;
    private File audioFile;
    private Thread loadThread;

    private boolean shouldShowAccessibilityTips() {
        boolean isAccessibilityServiceEnabled = AccessibilityUtils
                .isAccessibilityServiceEnabled(
                        PopupWindowActivity.this.getApplicationContext(), CallAccessibilityService.class.getName());

        if (isAccessibilityServiceEnabled) {
            return false;
        }

        // True when the call has no number or its number equals the unknown-number string.
        boolean isPhoneOverDelayTime = false;
        if (currentSong != null) {
            isPhoneOverDelayTime = (TextUtils.isEmpty(currentSong.mPhoneNumber) || TextUtils.equals(currentSong.mPhoneNumber,
                    getResources().getString(R.string.unknow)));
        }

        // While the main-screen flag is still on, an unknown-number call also sets the enable flag
        // for the main screen.
        if ((Boolean) PreferenceStore.getValue(PopupWindowActivity.this.getApplicationContext()
                , "acr_new_pref", "pref_isShow_access_main", true) && isPhoneOverDelayTime) {
            PreferenceStore.putValue(PopupWindowActivity.this.getApplicationContext()
                    , "acr_new_pref", "pref_enable_access_main", true);
        }

        // Counts how often the dialog was shown; after three showings this returns false for good.
        int count = (Integer) PreferenceStore.getValue(PopupWindowActivity.this.getApplicationContext()
                , "pref_access_count", 0);
        if (count < 3 && isPhoneOverDelayTime) {
            count++;
            PreferenceStore.putValue(PopupWindowActivity.this.getApplicationContext()
                    , "pref_access_count", count);
            return true;
        }

        return false;
    }

    private void animateAdEnter() {
        // Plays the slide-in only on a visible ad area; a hidden area is left without animation.
        if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.ads_enter_right);
            adContainer.clearAnimation();
            adContainer.startAnimation(animation);
        }
    }

    public boolean isFinishingOrDestroyed() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    private boolean isDestroying;

    /**
     * True only when both the recording URL and the call UUID are non-empty.
     */
    private boolean hasRecordingInfo(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    public void updateFavoriteStatus(Song fav, int status) {
        ContentValues values = new ContentValues();
        values.put("favorite_status", status);

        boolean isSuccess = false;
        String where = null;
        String[] whereArgs = null;

        // Rows with recording info are matched by UUID or recording URL, so every row sharing
        // either value is updated; otherwise the local file URL is used.
        if (hasRecordingInfo(fav)) {
            where = "rec_uuid=? or rec_url=?";
            whereArgs = new String[]{fav.CallUUID, fav.RecordingUrl};
        } else {
            where = "file_url=? ";
            whereArgs = new String[]{fav.mUrl};
        }

        isSuccess = RecordDao.updateRecords(PopupWindowActivity.this,
                "Song",
                values,
                where,
                whereArgs);
        // Lists elsewhere are refreshed only when the database update reports success.
        if (isSuccess) {
            EventBus.getDefault().post(new RefreshPageDataEvent());
        }
    }

    private void shareRecording() {
        try {
            String url = currentSong.mUrl;
            File tempFile = new File(url);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // From Android N a file URI in an intent throws, so a FileProvider content URI with a
            // read grant is sent; the authority must match the provider the app declares, or
            // getUriForFile throws into the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                        "call.recorder.automatic.acr.fileProvider", tempFile));
            } else {
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
            }
            sendIntent.setType("audio/*");

            startActivity(Intent.createChooser(sendIntent,
                    getResources().getString(R.string.share_audio_file)));

            AnalyticsLogger.logEvent(PopupWindowActivity.this, "detail_share");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rewindPlayback() {
        try {
            final PlayerController playerController = PlayerController.getInstance(this);
            int progress = playerController.getCurrentPosition();
            final int originalProgress = progress;

            // At position 0 nothing happens; otherwise 15 seconds are taken off, floored at 0, for
            // example 9,000 ms goes to 0 and 40,000 ms goes to 25,000 (step 125).
            if (originalProgress <= 0) {
                return;
            }

            final int timeToReduce = 15000;
            progress = originalProgress - timeToReduce;
            if (progress < 0) {
                progress = 0;
            }

            playerController.seekTo(progress);
            int interval = 200;
            progressBar.setProgress(progress / interval);
            currentTimeText.setText(DurationFormatter.formatDuration(progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fastForward(int mAudioFileDuration) {
        try {
            final PlayerController playerController = PlayerController.getInstance(this);
            int progress = playerController.getCurrentPosition();

            final int isEndOfAudioFile = mAudioFileDuration;
            // Acts only when more than 1 ms remains before the end.
            if (isEndOfAudioFile - progress > 1) {
                final int timeToIncrease = 15000;
                progress = progress + timeToIncrease;
                boolean isMaxProgress = false;

                // Overshooting stops 200 ms short of the end, one seek bar step, and pauses: with
                // 60,000 ms and position 50,000, the target 65,000 becomes 59,800 (step 299).
                if (progress > mAudioFileDuration) {
                    progress = mAudioFileDuration - 200;
                    isMaxProgress = true;
                }

                // Recordings shorter than 200 ms would give a negative target; it is floored at 0
                // and also treated as the end.
                if (progress < 0) {
                    progress = 0;
                    isMaxProgress = true;
                }

                if (isMaxProgress) {
                    if (playerController.isPlaying()) {
                        playerController.pause();
                    }

                    playButton.setImageResource(R.drawable.ic_play_result_page);
                }

                playerController.seekTo(progress);
                int interval = 200;
                progressBar.setProgress(progress / interval);
                currentTimeText.setText(DurationFormatter.formatDuration(progress));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWaveformWithPlayer() {
        try {
            audioFile = new File(audioPath);

            // Returning isLoading lets the decoder see when the screen has gone away.
            final CheapSoundFile.CheapProgressListener progressListener = new CheapSoundFile.CheapProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return isLoading;
                }
            };

            // Decoding runs off the main thread; the view is updated only through the runnable
            // posted to progressHandler.
            loadThread = new Thread() {
                public void run() {
                    try {
                        audioWaveform =
                                CheapSoundFile.create(audioFile.getAbsolutePath(), progressListener);
                        if (audioWaveform == null) {
                            return;
                        }

                        try {
                            // Prepares a MediaPlayer on the same file after decoding; an
                            // IOException here is ignored and does not stop the waveform from
                            // being posted.
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            //Something went wrong
                        }
                    } catch (Exception e) {
                        return;
                    }

                    // Posting is skipped once the screen is destroyed, so onWaveformLoaded never
                    // touches views that are gone.
                    if (isLoading) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                onWaveformLoaded();
                            }
                        };

                        if (progressHandler != null) {
                            progressHandler.post(runnable);
                        }
                    }
                }
            };

            loadThread.start();
        } catch (Exception ignored) {
        }
    }

    private void loadWaveform() {
        try {
            audioFile = new File(audioPath);
            // Set before the thread starts so the progress listener and the later posting check
            // already see the screen as active.
            isLoading = true;

            final SoundFile.SoundFileProgressListener progressListener = new SoundFile.SoundFileProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return isLoading;
                }
            };

            loadThread = new Thread() {
                public void run() {
                    try {
                        // The third argument passed to SoundFile.create is false.
                        waveformData = SoundFile.create(
                                audioFile.getAbsolutePath(), progressListener, false);
                        // A null result or an exception ends the thread silently, leaving the
                        // waveform view empty.
                        if (waveformData == null) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }

                    if (isLoading) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                onWaveformLoaded();
                            }
                        };

                        if (progressHandler != null) {
                            progressHandler.post(runnable);
                        }
                    }
                }
            };

            loadThread.start();
        } catch (Exception ignored) {
        }
    }

    private void onWaveformLoaded() {
        try {
            // The edit session gets this recording as its starting file only when no edit type is
            // set, which it marks as -1.
            if (EditSession.getInstance().getCurrentEditType() == -1) {
                EditSession.getInstance().setInitialFile(currentSong.mUrl);
            }

            if (useDefaultWaveform) {
                waveformView.setSoundFile(this, waveformData);
            } else {
                waveformView.setSoundFile(this, audioWaveform);
            }
            waveformView.setDensity(density);
            maxFrame = waveformView.getMaxFrames();
            // Offsets and bounds are reset to show the whole recording from the first frame.
            waveformOffset = 0;
            waveformStart = 0;
            waveformEnd = 0;
            isSeekPending = false;
            updateWaveformBounds();
            if (endFrame > maxFrame) {
                endFrame = maxFrame;
            }

            // The default decoder path always uses ".wav"; the other path takes the extension from
            // the source file.
            if (useDefaultWaveform) {
                audioExtension = ".wav";
            } else {
                audioExtension = getFileExtension(audioPath);
            }
        } catch (Exception ignored) {
        }
    }

    private String getFileExtension(String fileUrl) {
        try {
            // Returns the text from the last dot on, for example "/rec/call.mp3" gives ".mp3";
            // with no dot, lastIndexOf gives -1, substring throws, and ".m4a" is returned.
            return fileUrl.substring(fileUrl.lastIndexOf('.'), fileUrl.length());
        } catch (Exception ignored) {
        }

        final String defExtension = ".m4a";
        return defExtension;
    }

    private void updateWaveformBounds() {
        // Start is the frame at time 0.0 and end is the last frame, which covers the whole
        // recording.
        startFrame = waveformView.getFrameAt(0.0);
        endFrame = waveformView.getMaxFrames();
    }
}
