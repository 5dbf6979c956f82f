/*
 * Shows one recording handed over in the launching intent and lets the user play and seek it, edit
 * its note, rename it or attach a number, share, cut, delete, exclude the caller and back it up.
 * onCreate reads the Song extra, attaches to the shared PlayerController and its
 * MessageDispatcher, binds the views and then matches the player's current state. onMessage
 * receives player events and drives the 200 ms playbackHandler loop that moves the seek bar and
 * time label. Edits are written to the "Song" table through RecordDao and announced with a
 * RefreshPageDataEvent so list screens reload. Cloud backup state is read from the database in
 * onResume and updated by broadcasts received only while the activity is resumed.
 */
package call.recorder.callrecorder.modules.main;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.MessageListener;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.crop.EditAudioActivity;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.song.ContactLookup;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.entity.ContactObject;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.external.pinnedlistview.SearchTask;
import call.recorder.callrecorder.external.pinnedlistview.TaskRunner;
import call.recorder.callrecorder.external.views.EditTextPreIme;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.audiolist.ContactAdapter;
import call.recorder.callrecorder.modules.event.FinishDetailActivityEvent;
import call.recorder.callrecorder.modules.event.RefreshPageDataEvent;
import call.recorder.callrecorder.modules.google.GoogleLoginSettingActivity;
import call.recorder.callrecorder.modules.settings.QualityFeedbackActivity;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.RateDialogs;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.OxBannerAdHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import me.drakeet.support.toast.ToastCompat;

public class DetailsAudioFileActivity extends PermissionActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MessageListener, PermissionHelper.PermissionResultCallback {


    /**
     * The recording on screen, taken from the "current_click_song" extra; its fields are edited in
     * place as notes, names and numbers are saved, and it is set to null in onDestroy.
     */
    private Song song;
    /**
     * Shared controller from PlayerController.getInstance, so another recording, or this one, may
     * already be loaded when the screen opens; restorePlaybackState compares file URLs to tell
     * these apart.
     */
    private PlayerController player;
    /**
     * Dispatcher that delivers player messages to onMessage for the five codes added in
     * registerPlayerListeners.
     */
    private MessageDispatcher playerEventBus;

    /**
     * Row that opens the edit-number dialog; onResume clicks it from code when the intent asked
     * for the number page, so the permission check in onClick still applies.
     */
    private RelativeLayout editTipLayout;
    /**
     * Built once, on first use, in showEditNumberDialog and reused for every later opening,
     * together with its listeners.
     */
    private AlertDialog editNumberDialog;
    private EditTextPreIme editNumberInput;
    /**
     * Suggestion list anchored under editNumberInput, created by ensurePopupCreated and filled by
     * showContactSuggestions.
     */
    private ListPopupWindow contactPopup;
    private ContactAdapter contactAdapter;
    /**
     * Backing list given to contactAdapter; cleared and refilled for each search result and
     * cleared when the number dialog is dismissed.
     */
    private List<ContactObject> contactSuggestions;
    /**
     * Contact chosen from the suggestion list, or built by the save button from the typed text;
     * reset to null on dismiss so each dialog session starts with no choice.
     */
    private ContactObject selectedContact;

    /**
     * Set first thing in onDestroy; isDialogSuppressed reads it so dialogs are not shown once
     * teardown has begun.
     */
    private boolean destroyed;
    /**
     * Value of the "is_playing" extra; restorePlaybackState resumes a paused matching recording
     * only when this is true.
     */
    private boolean wasPlaying;
    /**
     * Holds the loaded banner ad; it stays hidden until onAdLoaded, and subscriptionBanner is
     * shown in its place until then.
     */
    private FrameLayout adContainer;
    private OxBannerAdHelper bannerAdHelper;
    private LinearLayout subscriptionBanner;
    private TextView audioFileNameView;
    private LinearLayout bannerRemoveLayout;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private RelativeLayout saveContactsLayout;
    private TextView addContactsTitle;

    private TextView renameFileNameView;
    private TextView noteDescView;
    private ImageView playButton;
    private TextView renameOkButton;
    private RelativeLayout audioDetailsPage;
    private LinearLayout renamePage;
    private EditText renameEditText;
    private SeekBar progressBar;

    private TextView banTitle;
    private SwitchCompat banSwitch;

    private RelativeLayout historyLayout;
    private TextView historyTitle;
    private ImageView editIcon;

    private RelativeLayout saveToDriveLayout;
    private ImageView driveUnuploadedIcon;
    private ImageView driveUploadedIcon;
    private ImageView driveUploadingIcon;
    private ImageView driveUploadingRotateIcon;

    /**
     * Sign-in helper read in onResume; driveLoggedIn is refreshed there, so a sign-in made on
     * GoogleLoginSettingActivity takes effect on return.
     */
    private GoogleSignInManager driveManager;
    private boolean driveLoggedIn;

    // 0 = not uploaded, 1 = uploaded, 2 = uploading
    private int cloudSaveStatus = 0;
    /**
     * When this or fromPopup is set, leaving the screen through the back arrow or the back key
     * first starts MainActivity with these flags.
     */
    private boolean fromNotification = false;
    private boolean fromPopup = false;
    /**
     * One-shot request from the intent to open the note editor; onResume consumes it and clears
     * it.
     */
    private boolean showEditNotePage = false;
    private boolean showEditNumPage = false;
    /**
     * Rotation shown on driveUploadingRotateIcon while the status is 2; created lazily and cleared
     * when the status changes or the activity pauses.
     */
    private Animation loadingAnimation;
    private LinearInterpolator loadingInterpolator;
    /**
     * Text last typed into the number input; the background search reads this field when it runs,
     * not when it is scheduled.
     */
    private String searchKeyword = "";
    /**
     * Trimmed text of the note editor, kept current by the TextWatcher; compared with
     * song.mAudioFileNote to decide whether there is anything to save.
     */
    private String noteText = "";
    /**
     * Runner for contact searches, created on the first search and cancelled in onDestroy.
     */
    private TaskRunner searchRunner = null;
    /**
     * When false, the next text change in the number input is ignored and the flag flips back to
     * true; the dismiss listener and a suggestion pick set it to false just before they set the
     * text from code.
     */
    private boolean skipNextSearch = true;
    /**
     * Seek target chosen while nothing is loaded; applied and reset to 0 when the player sends
     * message 1008. Dragging to step 50 while stopped stores 10,000 ms.
     */
    private long pendingSeekMs = 0;


    // Updates the progress bar every 200 ms while playing; one progress step is 200 ms
    private Handler playbackHandler = new Handler(new Handler.Callback() {

        // Handles only what == 0: reads the player position, moves the bar and label, and re-posts
        // itself every 200 ms while playback continues.
        @Override
        public boolean handleMessage(Message msg) {

            // onDestroy sets the field to null after removing queued messages; this stops any
            // message handled after that point.
            if (playbackHandler == null) {

                return false;
            }
            if (msg.what == 0 && player != null) {

                int timeMs = player.getCurrentPosition();
                // Converts milliseconds to seek bar steps; 12,345 ms / 200 gives step 61.
                int p = timeMs / 200;

                progressBar.setProgress(p);
                currentTimeView.setText(DurationFormatter.formatDuration(timeMs));

                // Re-posts only while playing, so the loop ends by itself on pause or end of
                // track; onMessage restarts it when playback starts.
                if (player.isPlaying()) {

                    playbackHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
            return false;
        }
    });

    /**
     * Registered in onResume and unregistered in onPause. Each broadcast reloads the song's status
     * from the database, and icons change only when that stored status agrees with the action, so
     * a broadcast whose status does not match the database leaves the row as it is.
     */
    private BroadcastReceiver cloudStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            AppLog.logErrorMessage("BroadcastReceiver ---> mGoogleSaveToCloudSuccessfullyReceiver action: " + action);
            // The broadcast carries no status, so the database row is read again; if the row is
            // gone the previous cloudSaveStatus is kept.
            Song sy = RecordDao.getSongById(context, song.mId);
            if (sy != null) cloudSaveStatus = sy.mSaveToCloudStatus;
            if ("save_to_cloud_successfully_action".equals(action)) {

                // The preference defaults to true, so this event is logged only when automatic
                // backup has been turned off.
                boolean open_auto_sync = (boolean) PreferenceStore.getValue(DetailsAudioFileActivity.this,
                                                                            "pref_is_open_auto_save_to_cloud",

                                                                            true);

                if (!open_auto_sync) {

                    AnalyticsLogger.logEvent(DetailsAudioFileActivity.this, "detail_save_to_cloud");
                }

                // With delete-after-backup on, playback stops, lists are told to reload and the
                // screen closes; finish does not return, so the icon update below still runs.
                boolean deleteFile = (boolean) PreferenceStore.getValue(getApplicationContext(),

                                                                        "pref_is_delete_after_backup", false);

                if (deleteFile) {

                    if (player != null) player.stop();
                    EventBus.getDefault().post(new RefreshPageDataEvent());
                    finish();
                }

                if (cloudSaveStatus == 1) {

                    driveUnuploadedIcon.setVisibility(View.GONE);
                    driveUploadingIcon.setVisibility(View.GONE);
                    driveUploadingRotateIcon.setVisibility(View.GONE);
                    driveUploadedIcon.setVisibility(View.VISIBLE);
                    if (loadingAnimation != null) driveUploadingRotateIcon.clearAnimation();
                }
            } else if ("save_to_cloud_failed_action".equals(action)) {

                // Re-enabling the row after a failure lets the user start the upload again, since
                // onClick only uploads from status 0.
                if (cloudSaveStatus == 0) {

                    driveUploadedIcon.setVisibility(View.GONE);
                    driveUploadingIcon.setVisibility(View.GONE);
                    driveUploadingRotateIcon.setVisibility(View.GONE);
                    driveUnuploadedIcon.setVisibility(View.VISIBLE);
                    if (loadingAnimation != null) driveUploadingRotateIcon.clearAnimation();
                    saveToDriveLayout.setEnabled(true);
                }
            } else if ("saving_to_cloud_action".equals(action)) {

                if (cloudSaveStatus == 2) {

                    driveUploadedIcon.setVisibility(View.GONE);
                    driveUploadingIcon.setVisibility(View.VISIBLE);
                    driveUploadingRotateIcon.setVisibility(View.VISIBLE);
                    driveUnuploadedIcon.setVisibility(View.GONE);
                    // onResume may already have created the animation; it is built here only when
                    // missing, and the interpolator is set again before each start.
                    if (loadingAnimation == null || loadingInterpolator == null) {

                        loadingAnimation = AnimationUtils.loadAnimation(DetailsAudioFileActivity.this, R.anim.conn_loading_animation);
                        loadingInterpolator = new LinearInterpolator();
                    }
                    loadingAnimation.setInterpolator(loadingInterpolator);
                    driveUploadingRotateIcon.startAnimation(loadingAnimation);
                }
            }
        }
    };

    /**
     * Reads the extras, closes at once without a song, then wires the player, the event bus and
     * the views before matching the current playback state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_recorder_item);

        Intent intent = getIntent();
        if (intent != null) {

            // The song must be parcelable under "current_click_song"; the other extras default to
            // false when absent.
            song = intent.getParcelableExtra("current_click_song");
            wasPlaying = intent.getBooleanExtra("is_playing", false);
            fromNotification = intent.getBooleanExtra("come_from_notification", false);
            fromPopup = intent.getBooleanExtra("come_from_popupwindow", false);
            if (fromPopup) {

                AnalyticsLogger.logEvent(this, "popup_to_detail");
            }
            showEditNotePage = intent.getBooleanExtra("is_show_edit_notes_page", false);
            showEditNumPage = intent.getBooleanExtra("is_show_edit_num_page", false);
        }
        // Clears any seek left from earlier use of this instance before playback state is
        // restored.
        pendingSeekMs = 0L;
        // Every later step reads song fields, so without a song the screen closes and returns
        // before touching the views.
        if (null == song) {

            finish();
            return;
        }
        song.isExpand = true;
        player = PlayerController.getInstance(getApplication());
        playerEventBus = MessageDispatcher.getInstance();
        // Listeners are added before restorePlaybackState so messages sent once playback begins
        // reach onMessage.
        registerPlayerListeners();
        registerEventBus();
        // Views must exist before restorePlaybackState, which writes to progressBar and
        // currentTimeView.
        bindViews();
        restorePlaybackState();
        // The subscription banner and ad are set up only when interstitials are not allowed and
        // the user is not subscribed; in every other case the banner area is hidden.
        if (!AdConfig.isInterstitialAdAllowed(this) && !DurationFormatter.isSubscribed(getApplicationContext())) {

            setupSubscriptionBanner();
            findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.banner_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * Opens any page the intent requested, registers the cloud receiver and shows the drive icon
     * matching the stored backup status.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (showEditNotePage) {

            showNoteEditor();
            showEditNotePage = false;
        }
        // Clicking editTipLayout goes through onClick, so a missing contact permission leads to
        // the permission prompt rather than the dialog.
        if (showEditNumPage && !showEditNotePage) {

            if (editTipLayout != null) {

                showEditNumPage = false;
                editTipLayout.performClick();
            }
        }

        // Paired with the unregister in onPause, so broadcasts are handled only while the screen
        // is in front.
        registerCloudReceiver();

        driveManager = GoogleSignInManager.getInstance();
        driveLoggedIn = driveManager.isSignedIn();

        // A missing row falls back to a fresh Song, whose default status then picks the icon.
        Song s = RecordDao.getSongById(this, song.mId);
        if (s == null) s = new Song();
        cloudSaveStatus = s.mSaveToCloudStatus;
        // Only the icon for the current status is made visible here; statuses 1 and 2 also disable
        // the row so no second upload can be started.
        if (cloudSaveStatus == 0) {

            driveUnuploadedIcon.setVisibility(View.VISIBLE);
        } else if (cloudSaveStatus == 1) {

            driveUploadedIcon.setVisibility(View.VISIBLE);
            saveToDriveLayout.setEnabled(false);
        } else if (cloudSaveStatus == 2) {

            driveUploadingIcon.setVisibility(View.VISIBLE);
            driveUploadingRotateIcon.setVisibility(View.VISIBLE);
            loadingAnimation = AnimationUtils.loadAnimation(DetailsAudioFileActivity.this, R.anim.conn_loading_animation);
            LinearInterpolator lir = new LinearInterpolator();
            if (loadingAnimation != null) {

                loadingAnimation.setInterpolator(lir);
                driveUploadingRotateIcon.startAnimation(loadingAnimation);
            }
            saveToDriveLayout.setEnabled(false);
        }
        // Hides the banner when interstitials became allowed or a subscription started while the
        // screen was away.
        if (AdConfig.isInterstitialAdAllowed(this) || DurationFormatter.isSubscribed((Context) this)) {

            findViewById(R.id.banner_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Stops cloud broadcasts and the spinning icon; onResume restores both from the database.
     */
    @Override
    protected void onPause() {

        super.onPause();

        unregisterCloudReceiver();
        if (loadingAnimation != null) driveUploadingRotateIcon.clearAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Tears down in a fixed order: marks the screen destroyed, drops player and event bus
     * listeners, empties the handler queue, cancels searches, detaches listeners and nulls views;
     * any exception is printed and swallowed.
     */
    @Override
    protected void onDestroy() {

        try {

            destroyed = true;
            super.onDestroy();
            unregisterPlayerListeners();
            unregisterEventBus();
            if (playbackHandler != null) {

                // Removing everything queued also drops the delayed end-of-track runnable posted
                // in onMessage.
                playbackHandler.removeMessages(0);
                playbackHandler.removeCallbacksAndMessages(null);
            }
            if (null != searchRunner) {

                searchRunner.cancel(true);
                searchRunner = null;
            }
            if (editNumberInput != null) {

                editNumberInput.addTextChangedListener(null);
                editNumberInput.setKeyEventPreImeListener(null);
            }
            if (editNumberDialog != null) {

                editNumberDialog.setOnDismissListener(null);
                editNumberDialog.setOnKeyListener(null);
            }
            if (contactPopup != null && contactPopup.isShowing()) {

                contactPopup.dismiss();
            }
            if (progressBar != null) progressBar.setOnSeekBarChangeListener(null);
            if (renameOkButton != null) renameOkButton.setOnClickListener(null);
            if (playButton != null) playButton.setOnClickListener(null);
            if (banSwitch != null) banSwitch.setOnClickListener(null);
            if (saveContactsLayout != null) saveContactsLayout.setOnClickListener(null);
            if (renameEditText != null) renameEditText.addTextChangedListener(null);
            if (saveToDriveLayout != null) saveToDriveLayout.setOnClickListener(null);
            if (editTipLayout != null) editTipLayout.setOnClickListener(null);
            if (editIcon != null) editIcon.setOnClickListener(null);
            // Later callbacks such as onMessage and the handler check these fields for null before
            // using them.
            song = null;
            playbackHandler = null;
            progressBar = null;
            renameOkButton = null;
            playButton = null;
            banSwitch = null;
            saveContactsLayout = null;
            renameEditText = null;
            saveToDriveLayout = null;
            player = null;
            selectedContact = null;
            // Same condition as in onCreate, so the ad is destroyed only where it was set up.
            if (!AdConfig.isInterstitialAdAllowed(this) && !DurationFormatter.isSubscribed(getApplicationContext())) {

                destroyBannerAd();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * While the note editor is visible, back leaves the editor, asking first if the note changed,
     * instead of closing the screen.
     */
    @Override
    public void onBackPressed() {

        if (renamePage.getVisibility() == View.VISIBLE) {

            showEditNotePage = false;
            confirmDiscardNote();
            return;
        }
        if (fromNotification || fromPopup) {

            openMainActivity();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used by openContactInsert; the result code is not checked, and
        // the phone lookup decides whether a contact now exists.
        if (requestCode == 1000) {

            lookupContactName();
        } else if (requestCode == 10) {

            // 10 is the request code used for ContactHistoryActivity; the row matching the file
            // URL is read again and the name, number and contact are copied in before the
            // dependent rows are refreshed.
            if (null != song && !TextUtils.isEmpty(song.mUrl)) {

                Song s = RecordDao.getSongByFileUrl(this, song.mUrl);
                if (s != null) {

                    song.mDisplayName = s.mDisplayName;
                    song.mPhoneNumber = s.mPhoneNumber;
                    song.mContactName = s.mContactName;
                    updateHistoryState();
                    updateFileNameView();
                    updateSaveContactState();
                    updateBanState();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // 101 is the code requestContactPermission passes; the grant is logged only if all
        // contacts permissions are now held.
        if (requestCode == 101) {

            if (PermissionHelper.hasContactsPermissions(getApplicationContext())) {

                AnalyticsLogger.logEvent(getApplicationContext(), "permission_contact_got");
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if (requestCode == 101) {

            // A permanent denial is stored as "pref_contact_key", so the next tap on grant in
            // requestContactPermission shows the settings dialog instead of a request the system
            // would not display.
            if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {

                PreferenceStore.putValue(getApplicationContext(), "acr_new_pref",

                                         "pref_contact_key", true);
                PermissionHelper
                        .showPermissionDeniedDialog(this, getString(R.string.request_permission_contacts_identify_dialog_denied));
            }
            AnalyticsLogger.logEvent(getApplicationContext(), "permission_contact_refuse");
            ToastHelper.getInstance(this).show(getString(R.string.request_permission_contacts_identify_dialog_refuse));
        }
    }

    /**
     * Routes every row click to its action; several branches pause playback first because they
     * leave the screen or open a dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.audio_play_btn:

                togglePlayback();
                // Records that the user has started playback by hand.
                MmkvPrefs.put("pref_is_click_list_play", true);
                break;
            case R.id.back_title:

                if (fromNotification || fromPopup) {

                    openMainActivity();
                }
                finish();
                break;
            case R.id.back_title_rename:

                showEditNotePage = false;
                renameEditText.clearFocus();
                CommonUtils.hideKeyboard(renameEditText);
                renameEditText.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        confirmDiscardNote();
                    }
                }, 100);
                break;
            // The switch has already toggled when the click arrives; checked inserts an exclusion
            // for the song's number and name, unchecked deletes rows matching that number.
            case R.id.ban_recording_switch:

                final ExcludedContact contact = new ExcludedContact();
                contact.contactPhone = song.mPhoneNumber;
                contact.contactName = song.mContactName;
                if (banSwitch.isChecked()) {

                    banSwitch.setChecked(true);
                    RecordDao.insertRecord(getApplicationContext(), contact);
                    AnalyticsLogger.logEvent(this, "detail_exclude_person");
                } else {

                    banSwitch.setChecked(false);
                    RecordDao.deleteRecords(getApplicationContext(),

                                            "Exclude_contacts",
                                            "contact_phont=?",
                                            new String[]{String.valueOf(contact.contactPhone)});
                }
                break;
            case R.id.crop_layout:
                pausePlayback(false);
                AnalyticsLogger.logEvent(getApplicationContext(), "detail_cut");
                // Nothing happens when the recording has no path or its file no longer exists.
                if (null == song || TextUtils.isEmpty(song.mUrl)) {

                    return;
                } else {

                    File file = new File(song.mUrl);
                    if (!file.exists()) return;
                }
                Intent crop = new Intent(this, EditAudioActivity.class);
                crop.putExtra("audio_file", song);
                // The flag is true only for .mp3 or .wav files whose mRecorderChannel is not 1; an
                // .mp3 with channel 2 gives true, an .m4a or channel 1 gives false.
                crop.putExtra("edit_mode_by_soundfile", song.mRecorderChannel != 1 && (song.mUrl.endsWith(".mp3") || song.mUrl.endsWith(".wav")));
                startActivity(crop);
                break;
            case R.id.delete_layout:
                // Passing true also posts a refresh event before the delete dialog appears.
                pausePlayback(true);
                showDeleteDialog();
                break;
            case R.id.edit_notes_layout:

                AnalyticsLogger.logEvent(getApplicationContext(), "detail_edit_note");
                showNoteEditor();
                break;
            case R.id.edit_tip_layout:

                AnalyticsLogger.logEvent(getApplicationContext(), "detail_rename");
                // Both this row and iv_edit open the same dialog, logged under different event
                // names.
                if (PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.contactsPermissions)) showEditNumberDialog(); else requestContactPermission();
                break;
            case R.id.history_layout:
                pausePlayback(false);
                Intent history = new Intent(this, ContactHistoryActivity.class);
                history.putExtra("current_click_song", song);
                startActivityForResult(history, 10);
                AnalyticsLogger.logEvent(this, "detail_contact_history");
                break;
            case R.id.iv_edit:

                AnalyticsLogger.logEvent(getApplicationContext(), "detail_title_rename");
                if (PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.contactsPermissions)) showEditNumberDialog(); else requestContactPermission();
                break;
            case R.id.save_contacts:
                pausePlayback(false);
                if (PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.contactsPermissions)) openContactInsert(); else requestContactPermission();
                break;
            case R.id.save_to_google_drive_layout:

                AnalyticsLogger.logEvent(getApplicationContext(), "detail_save_cloud");

                // When interstitials are not allowed and premium features are locked, the row
                // leads to the sign-in screen tagged "detail" instead of uploading.
                if (!AdConfig.isInterstitialAdAllowed(this) && DurationFormatter.isPremiumLocked(this)) {

                    pausePlayback(false);
                    Intent loginP = new Intent(this, GoogleLoginSettingActivity.class);
                    loginP.putExtra("from", "detail");
                    startActivity(loginP);
                } else {

                    if (driveLoggedIn) {

                        // Only status 0 starts an upload; at 1 or 2 a tap does nothing here.
                        if (cloudSaveStatus == 0) {

                            AppLog.logDebug("send GOOGLE_DRIVE_SAVE_SPECIFIED_FILE_ACTION...");
                            // The upload is requested by broadcast carrying the song id; the row
                            // is marked 2 only if it exists, and the icons switch to uploading
                            // only if that update succeeds.
                            Intent intent = new Intent("google_drive_save_specified_file_action");
                            intent.putExtra("songId", song.mId);
                            AppLog.logDebug("send songId: " + song.mId);
                            sendBroadcast(intent);
                            String selection = "song_id=?";
                            String[] selectionArgs = new String[]{String.valueOf(song.mId)};
                            if (RecordDao.hasMatchingRows(getApplicationContext(),
                                                          "Song",
                                                          null,
                                                          selection,
                                                          selectionArgs,
                                                          null)) {

                                ContentValues values = new ContentValues();
                                values.put("save_to_cloud_status", 2);
                                boolean result = RecordDao.updateRecords(this,

                                                                         "Song", values, selection, new String[]{String.valueOf(song.mId)});
                                if (result) {

                                    AppLog.logDebug(song.mDisplayName + " save the cloud status to local database success: status = 2");
                                    driveUploadingIcon.setVisibility(View.VISIBLE);
                                    driveUploadingRotateIcon.setVisibility(View.VISIBLE);
                                    saveToDriveLayout.setEnabled(false);
                                    loadingAnimation = AnimationUtils.loadAnimation(DetailsAudioFileActivity.this,
                                                                                    R.anim.conn_loading_animation);
                                    loadingInterpolator = new LinearInterpolator();
                                    if (loadingAnimation != null) {

                                        loadingAnimation.setInterpolator(loadingInterpolator);
                                        driveUploadingRotateIcon.startAnimation(loadingAnimation);
                                    }
                                } else {

                                    AppLog.logDebug(song.mDisplayName + " save the cloud status to local database failure: status = 2");
                                }
                            }
                        }
                    } else {

                        // Without a signed-in account the user is sent to sign in; driveLoggedIn
                        // is read again in onResume on return.
                        pausePlayback(false);
                        startActivity(new Intent(this, GoogleLoginSettingActivity.class));
                    }
                }
                break;
            case R.id.share_layout:

                pausePlayback(false);
                shareRecording();
                break;
        }
    }

    /**
     * Reacts to player messages from MessageDispatcher; most branches check views for null because
     * messages can arrive during teardown.
     */
    @Override
    public void onMessage(Message msg) {

        switch (msg.what) {

            // 1008 restarts the progress loop, shows the playing icon and applies a seek stored
            // while nothing was loaded.
            case 1008: {

                if (null != playbackHandler) playbackHandler.sendEmptyMessage(0);
                playButton.setImageResource(R.drawable.ic_main_voice_playing);
                if (pendingSeekMs > 0L) {

                    player.seekTo(pendingSeekMs);
                    pendingSeekMs = 0L;
                }
                break;
            }
            // 1009 and 1010 only swap the button back to the play icon.
            case 1009:
            case 1010: {

                if (playButton != null) playButton.setImageResource(R.drawable.ic_detail_play);
                break;
            }
            case 1004:

                AppLog.logErrorMessage("player  error : " + msg.arg1);
                // Error -38 is logged and otherwise ignored; every other code falls through to the
                // end-of-track branch below.
                if (msg.arg1 == -38) break;
                // any other player error is handled like the end of the track
            case 1002: {

                // Logs the play counter as it stands before this play is counted.
                AppLog.logErrorMessage("detail player PLAYER_EVENT_TRACK_ENDED : " + MmkvPrefs.get(
                        "pref_play_audio_times",

                        0));
                if (playbackHandler != null) {

                    // After 200 ms the player and display are reset to the start, then prompts
                    // keyed on the play counter may appear, and the counter is raised by one.
                    playbackHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (player != null) player.seekTo(0L);
                            if (playButton != null) playButton.setImageResource(R.drawable.ic_detail_play);
                            if (progressBar != null) progressBar.setProgress(0);
                            if (currentTimeView != null) currentTimeView.setText(DurationFormatter.formatDuration(0));
                            // Prompts and new screens are skipped while the activity is finishing;
                            // the reset above still happens.
                            if (isFinishingOrDestroyed()) return;
                            // Subscribers see the rate dialog when the counter is 1, 4 or 9, and
                            // it receives the counter plus one; a counter of 4 shows it with 5,
                            // then the counter becomes 5.
                            if (DurationFormatter.isSubscribed((Context) DetailsAudioFileActivity.this)) {

                                if (MmkvPrefs.get("pref_play_audio_times", 0) == 1 || MmkvPrefs
                                        .get("pref_play_audio_times",

                                                   0) == 4 || MmkvPrefs.get("pref_play_audio_times", 0) == 9) {

                                    RateDialogs.showRateDialogWithDelay(DetailsAudioFileActivity.this,

                                            MmkvPrefs.get("pref_play_audio_times", 0) + 1);
                                }
                            } else {
                                // For non-subscribers the first completed play opens
                                // RecordUpgradeActivity once, guarded by
                                // "pref_show_is_record_able", and counters 1 and 4 show the rate
                                // dialog.
                                if (MmkvPrefs.get("pref_play_audio_times", 0) == 0 && !MmkvPrefs.get("pref_show_is_record_able", false)) {
                                    AnalyticsLogger.logEvent(DetailsAudioFileActivity.this, "recorded_play_show");
                                    MmkvPrefs.put("pref_show_is_record_able", true);
                                    Intent intent = new Intent(DetailsAudioFileActivity.this, RecordUpgradeActivity.class);
                                    startActivity(intent);
                                }

                                if (MmkvPrefs.get("pref_play_audio_times", 0) == 1 || MmkvPrefs
                                        .get("pref_play_audio_times",

                                                   0) == 4) {

                                    RateDialogs.showRateDialogWithDelay(DetailsAudioFileActivity.this,

                                            MmkvPrefs.get("pref_play_audio_times", 0) + 1);
                                }
                            }
                            // At counter 9 a non-subscriber sees the quality survey, at most once
                            // because of "pref_is_quality_survey_shown".
                            if (MmkvPrefs.get("pref_play_audio_times", 0) == 9 && !MmkvPrefs
                                    .get("pref_is_quality_survey_shown",

                                                false) && !DurationFormatter.isSubscribed((Context) DetailsAudioFileActivity.this)) {

                                MmkvPrefs.put("pref_is_quality_survey_shown", true);
                                Intent qualityFeedbackIntent = new Intent(DetailsAudioFileActivity.this, QualityFeedbackActivity.class);
                                startActivity(qualityFeedbackIntent);
                            }
                            // Runs only when the activity was not finishing, so plays that end
                            // during teardown are not counted.
                            MmkvPrefs.put("pref_play_audio_times", MmkvPrefs.get("pref_play_audio_times",

                                                                                                           0) + 1);
                        }
                    }, 200);
                    // Updates the bar at once; since the player is no longer playing, the loop
                    // does not re-post itself.
                    playbackHandler.sendEmptyMessage(0);
                }
                break;
            }
            default:

                break;
        }
    }

    /**
     * Turns a user drag into a seek; programmatic setProgress calls are ignored through fromUser.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (!fromUser) return;
        if (player != null) {

            // One step is 200 ms, so step 150 seeks to 30,000 ms.
            int timeMs = progress * 200;
            long p = timeMs;
            // With nothing loaded the seek may not take effect, so it is also kept in
            // pendingSeekMs and applied on message 1008; togglePlayback then keeps the dragged
            // position on screen.
            if (!player.isPlaying() && !player.isPaused()) {

                pendingSeekMs = p;
            }
            player.seekTo(p);
            currentTimeView.setText(DurationFormatter.formatDuration(timeMs));
            // Dragging to the last step while not playing snaps back to the start; with a 60,000
            // ms track, step 300 resets to 0.
            if (progress == player.getDuration() / 200 && !player.isPlaying()) {

                progressBar.setProgress(0);
                player.seekTo(0L);
                currentTimeView.setText(DurationFormatter.formatDuration(0));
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
     * The codes added here must match those removed in unregisterPlayerListeners, or the
     * dispatcher keeps a reference to a finished activity.
     */
    private void registerPlayerListeners() {

        playerEventBus.addListener(1002, (MessageListener) this);
        playerEventBus.addListener(1004, (MessageListener) this);
        playerEventBus.addListener(1008, (MessageListener) this);
        playerEventBus.addListener(1010, (MessageListener) this);
        playerEventBus.addListener(1009, (MessageListener) this);
    }

    private void unregisterPlayerListeners() {

        playerEventBus.removeListener(1002, (MessageListener) this);
        playerEventBus.removeListener(1004, (MessageListener) this);
        playerEventBus.removeListener(1008, (MessageListener) this);
        playerEventBus.removeListener(1010, (MessageListener) this);
        playerEventBus.removeListener(1009, (MessageListener) this);
    }

    /**
     * Pauses or resumes when the player already holds this recording; otherwise stops whatever is
     * loaded and opens this one from the beginning. Exceptions are printed and swallowed.
     */
    private void togglePlayback() {

        try {

            Song current = player.getCurrentSong();
            if (null != current && TextUtils.equals(current.mUrl, song.mUrl)) {

                if (player.isPlaying()) {

                    player.pause();
                    return;
                }
                if (player.isPaused()) {

                    player.start();
                    return;
                }
            }
            // A pending drag position is left on screen; without one the display resets to zero
            // before the new recording opens.
            if (pendingSeekMs <= 0L) {

                currentTimeView.setText(DurationFormatter.formatDuration(0));
                progressBar.setProgress(0);
            }
            player.stop();
            song.isExpand = true;
            player.open(song);

            AnalyticsLogger.logEvent(this, "detail_play_recording");
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Matches the screen to the shared player: paused on this recording shows its position and
     * resumes only if wasPlaying; playing or stopped on this recording goes through
     * togglePlayback, which pauses a playing recording or reopens a stopped one; another recording
     * is replaced unless the screen came from the popup, where it is only paused; with nothing
     * loaded this recording is opened.
     */
    private void restorePlaybackState() {

        try {

            Song playing = player.getCurrentSong();
            if (null != playing) {

                if (TextUtils.equals(playing.mUrl, song.mUrl)) {

                    if (player.isPaused()) {

                        int progress = player.getCurrentPosition();
                        int p = progress / 200;
                        progressBar.setProgress(p);
                        currentTimeView.setText(DurationFormatter.formatDuration(progress));
                        if (wasPlaying) {

                            player.start();
                            return;
                        }
                        return;
                    }
                    togglePlayback();
                    return;
                }
                currentTimeView.setText(DurationFormatter.formatDuration(0));
                progressBar.setProgress(0);
                if (!fromPopup) {

                    player.stop();
                    song.isExpand = true;
                    player.open(song);
                    return;
                }
                if (player.isPlaying()) {

                    player.pause();
                    return;
                }
                return;
            }
            togglePlayback();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Pauses only if playing and restores the play icon; the refresh event is posted whether or
     * not the pause succeeded.
     */
    private void pausePlayback(boolean refreshList) {

        try {

            if (player != null) {

                if (player.isPlaying()) {

                    player.pause();
                    if (playButton != null) playButton.setImageResource(R.drawable.ic_detail_play);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (refreshList) postRefreshEvent();
    }


    /**
     * Finds the views, fills the shared row layouts (tv_title, img_icon, img_nav, tv_des) for each
     * action and sets listeners, then sets each row's state from the song.
     */
    private void bindViews() {

        findViewById(R.id.back_title).setOnClickListener(this);
        findViewById(R.id.back_title_rename).setOnClickListener(this);
        editIcon = findViewById(R.id.iv_edit);
        editIcon.setOnClickListener(this);
        editTipLayout = findViewById(R.id.edit_tip_layout);
        editTipLayout.findViewById(R.id.img_nav).setVisibility(View.GONE);
        ((TextView) editTipLayout.findViewById(R.id.tv_title)).setText(R.string.detail_edit_tip);
        ((ImageView) editTipLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_edit);
        editTipLayout.setVisibility(View.VISIBLE);
        editTipLayout.setOnClickListener(this);
        RelativeLayout editNotesLayout = findViewById(R.id.edit_notes_layout);
        editNotesLayout.setOnClickListener(this);
        editNotesLayout.findViewById(R.id.img_nav).setVisibility(View.GONE);
        ((TextView) editNotesLayout.findViewById(R.id.tv_title)).setText(getString(R.string.edit_note_str));
        ((ImageView) editNotesLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_editnote);
        noteDescView = editNotesLayout.findViewById(R.id.tv_des);
        // The note shows in brackets under its row, and only when one exists.
        if (!TextUtils.isEmpty(song.mAudioFileNote)) {

            noteDescView.setText("(" + song.mAudioFileNote + ")");
            noteDescView.setTextColor(getResources().getColor(R.color.audio_file_note_text_color));
            noteDescView.setVisibility(View.VISIBLE);
        }
        // Starts noteText equal to the saved note, so confirmDiscardNote sees no change until the
        // user types.
        noteText = song.mAudioFileNote;
        RelativeLayout deleteLayout = findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);
        deleteLayout.findViewById(R.id.img_nav).setVisibility(View.GONE);
        ((TextView) deleteLayout.findViewById(R.id.tv_title)).setText(getString(R.string.delete));
        ((ImageView) deleteLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_delete);
        RelativeLayout cutLayout = findViewById(R.id.crop_layout);
        cutLayout.setOnClickListener(this);
        cutLayout.findViewById(R.id.img_nav).setVisibility(View.GONE);
        ((TextView) cutLayout.findViewById(R.id.tv_title)).setText(getString(R.string.edit_page_title));
        ((ImageView) cutLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_detail_crop_gray);
        cutLayout.setVisibility(View.VISIBLE);
        RelativeLayout shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);
        ((TextView) shareLayout.findViewById(R.id.tv_title)).setText(getString(R.string.share_the_recording_str));
        ((ImageView) shareLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_share);
        historyLayout = findViewById(R.id.history_layout);
        historyTitle = historyLayout.findViewById(R.id.tv_title);
        historyTitle.setText(getString(R.string.detail_contact_history));
        ((ImageView) historyLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_histiry);
        // Runs after historyTitle is set, because updateHistoryState returns early while it is
        // null.
        updateHistoryState();
        saveToDriveLayout = findViewById(R.id.save_to_google_drive_layout);
        driveUnuploadedIcon = saveToDriveLayout.findViewById(R.id.detail_item_status_unuploaded);
        driveUploadedIcon = saveToDriveLayout.findViewById(R.id.detail_item_status_uploaded);
        driveUploadingIcon = saveToDriveLayout.findViewById(R.id.detail_item_status_uploading);
        driveUploadingRotateIcon = saveToDriveLayout.findViewById(R.id.detail_item_status_uploading_rotate);
        setupStatusIconColor();
        saveToDriveLayout.setOnClickListener(this);
        audioFileNameView = findViewById(R.id.audio_file_name);
        updateFileNameView();
        currentTimeView = findViewById(R.id.current_audio_playing_time);
        currentTimeView.setText(DurationFormatter.formatDuration(0));
        playButton = findViewById(R.id.audio_play_btn);
        playButton.setOnClickListener(this);
        progressBar = findViewById(R.id.audio_playing_progressbar);
        // The bar counts 200 ms steps; a 61,000 ms recording gives a maximum of 305.
        progressBar.setMax(song.RecordingDuration / 200);
        progressBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);
        totalTimeView = findViewById(R.id.audio_file_total_time);
        totalTimeView.setText(DurationFormatter.formatDuration(song.RecordingDuration));
        audioDetailsPage = findViewById(R.id.audio_details_page);
        renamePage = findViewById(R.id.rename_page);
        renameOkButton = findViewById(R.id.rename_ok);
        renameFileNameView = findViewById(R.id.audio_rename_file_name);
        renameEditText = findViewById(R.id.edit_rename);
        renameOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveNote();
                hideNoteEditor();
            }
        });
        renameEditText.addTextChangedListener((TextWatcher) new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Trimmed on every change, so a note of only spaces counts as empty.
                noteText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The main text color is set only when there is text.
                if (noteText.length() > 0) renameEditText.setTextColor(getResources().getColor(R.color.text_color_main));
            }
        });
        saveContactsLayout = findViewById(R.id.save_contacts);
        saveContactsLayout.setOnClickListener(this);
        addContactsTitle = saveContactsLayout.findViewById(R.id.tv_title);
        addContactsTitle.setText(getString(R.string.add_contacts));
        ((ImageView) saveContactsLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_contacts);
        updateSaveContactState();
        RelativeLayout excludedLayout = findViewById(R.id.add_excluded_layout);
        excludedLayout.findViewById(R.id.img_nav).setVisibility(View.GONE);
        banTitle = excludedLayout.findViewById(R.id.tv_title);
        banTitle.setText(getString(R.string.ban_the_person_recording));
        ((ImageView) excludedLayout.findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_exclude);
        banSwitch = excludedLayout.findViewById(R.id.ban_recording_switch);
        banSwitch.setVisibility(View.VISIBLE);
        banSwitch.setOnClickListener(this);
        // For a known number, '*', '-' and '+' are stripped before the exclusion lookup, so
        // "+44-20*1" is looked up as "44201"; a match turns the switch on.
        if (!TextUtils.isEmpty(song.mPhoneNumber) && !TextUtils.equals(song.mPhoneNumber, getResources().getString(R.string.unknow))) {

            String mNumber = song.mPhoneNumber.replaceAll("\\*", "")
                                       .replaceAll("-", "")
                                       .replaceAll("\\+", "");
            String selection = "contact_phont=?";
            String[] args = {mNumber};
            boolean flag = RecordDao.hasMatchingRows(getApplicationContext(),

                                                     "Exclude_contacts", null, selection, args, null);
            if (flag) banSwitch.setChecked(true);
        }
        // Subscribers do not see the exclusion row.
        excludedLayout.setVisibility(DurationFormatter.isSubscribed((Context) this) ? View.GONE : View.VISIBLE);
        // Disables and clears the switch when the number is unknown, after the lookup above may
        // have checked it.
        updateBanState();
    }

    /**
     * Tints the spinning upload icon white; any resource failure is printed and ignored.
     */
    private void setupStatusIconColor() {

        try {

            driveUploadingRotateIcon.setColorFilter(getResources().getColor(R.color.white));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows mDisplayName, hiding the view when it is empty; nothing happens before views are bound
     * or after the song is cleared.
     */
    private void updateFileNameView() {

        if (audioFileNameView != null && song != null) {

            audioFileNameView.setText(song.mDisplayName);
            if (TextUtils.isEmpty(song.mDisplayName)) {

                audioFileNameView.setVisibility(View.GONE);
                return;
            }
            audioFileNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a usable number the history row stays visible but greyed and its click listener is
     * removed; otherwise it is enabled in the main color.
     */
    private void updateHistoryState() {

        if (historyTitle == null || historyLayout == null || song == null) {

            return;
        }
        if (isUnknownNumber(song)) {

            historyTitle.setTextColor(getResources().getColor(R.color.text_color_des));
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.setOnClickListener(null);
        } else {

            historyTitle.setTextColor(getResources().getColor(R.color.text_color_main));
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.setOnClickListener(this);
        }
    }

    /**
     * Greys and disables the row for unknown numbers, and hides it entirely once the recording has
     * a contact name.
     */
    private void updateSaveContactState() {

        if (saveContactsLayout == null || addContactsTitle == null || song == null) {

            return;
        }
        if (isUnknownNumber(song)) {

            saveContactsLayout.setOnClickListener(null);
            addContactsTitle.setTextColor(getResources().getColor(R.color.text_color_des));
        } else {

            saveContactsLayout.setOnClickListener(this);
            addContactsTitle.setTextColor(getResources().getColor(R.color.text_color_main));
        }
        if (TextUtils.isEmpty(song.mContactName)) {

            saveContactsLayout.setVisibility(View.VISIBLE);
        } else {

            saveContactsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unknown numbers force the switch off and disabled; for known numbers it is only enabled, and
     * its checked state is left as set elsewhere.
     */
    private void updateBanState() {

        if (banTitle == null || banSwitch == null || song == null) {

            return;
        }
        if (isUnknownNumber(song)) {

            banTitle.setTextColor(getResources().getColor(R.color.text_color_des));
            banSwitch.setChecked(false);
            banSwitch.setEnabled(false);
        } else {

            banTitle.setTextColor(getResources().getColor(R.color.text_color_main));
            banSwitch.setEnabled(true);
        }
    }

    /**
     * Starts MainActivity on its audio page with the entry flags; FLAG_ACTIVITY_CLEAR_TOP reuses
     * an existing instance by clearing activities above it.
     */
    private void openMainActivity() {

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("come_from_popupwindow", fromPopup);
        intent.putExtra("come_from_notification", fromNotification);
        intent.putExtra("selected_audio_page", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * From Android N on, the file is shared through FileProvider with a read grant, because plain
     * file URIs cannot be passed to other apps there; older versions use Uri.fromFile. Any failure
     * is printed and swallowed.
     */
    private void shareRecording() {

        try {

            String filePath = song.mUrl;
            File shareFile = new File(filePath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                                                     "call.recorder.automatic.acr.fileProvider", shareFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            }
            intent.setType("audio/*");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_audio_file)));
            AnalyticsLogger.logEvent(this, "detail_share");
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Swaps the details page for the editor, pausing playback and pre-filling the saved note with
     * the cursor at its end.
     */
    private void showNoteEditor() {

        pausePlayback(false);
        audioDetailsPage.setVisibility(View.GONE);
        renamePage.setVisibility(View.VISIBLE);
        renameFileNameView.setText(getString(R.string.edit_note_str));
        if (!TextUtils.isEmpty(song.mAudioFileNote)) {

            renameEditText.setText(song.mAudioFileNote);
            renameEditText.setSelection(song.mAudioFileNote.length());
        }
        renameEditText.requestFocus();
        // The keyboard is shown after 100 ms so the focus request has settled.
        renameEditText.postDelayed(new Runnable() {

            @Override
            public void run() {

                CommonUtils.showKeyboard(renameEditText);
            }
        }, 100);
    }

    /**
     * Hides the keyboard, logs the event by entry point and writes to the database only when the
     * note changed.
     */
    private void saveNote() {

        CommonUtils.hideKeyboard(renameEditText);
        if (fromPopup) {

            AnalyticsLogger.logEvent(getApplicationContext(), "popup_edit_note");
        } else {

            AnalyticsLogger.logEvent(getApplicationContext(), "detail_notes");
        }
        if (!TextUtils.equals(song.mAudioFileNote, noteText)) updateNoteInDb();
    }

    /**
     * Call recordings with both a UUID and a recording URL are matched on either; others are
     * matched by file path. On failure the in-memory note is cleared rather than kept.
     */
    private void updateNoteInDb() {

        String where;
        String[] whereArgs;
        ContentValues values = new ContentValues();
        values.put("file_note", noteText);
        if (isCallRecording(song)) {

            where = "rec_uuid=? or rec_url=?";
            whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
        } else {

            where = "file_url=? ";
            whereArgs = new String[]{song.mUrl};
        }
        boolean success = RecordDao.updateRecords(getApplicationContext(),

                                                  "Song", values, where, whereArgs);
        String desc;
        if (success) {

            song.mAudioFileNote = noteText;
            desc = getResources().getString(R.string.edit_note_success);
            postRefreshEvent();
        } else {

            desc = getResources().getString(R.string.edit_note_un_success);
            song.mAudioFileNote = "";
        }
        ToastCompat.makeText(getApplicationContext(), desc, Toast.LENGTH_SHORT).show();
    }

    /**
     * Refreshes the note label from song.mAudioFileNote and returns to the details page.
     */
    private void hideNoteEditor() {

        if (!TextUtils.isEmpty(song.mAudioFileNote)) {

            noteDescView.setText("(" + song.mAudioFileNote + ")");
            noteDescView.setVisibility(View.VISIBLE);
            noteDescView
                    .setTextColor(getResources().getColor(R.color.audio_file_note_text_color));
        } else {

            noteDescView.setText("");
            noteDescView.setVisibility(View.GONE);
        }
        // Clearing the text fires the TextWatcher and empties noteText, so noteText is reset from
        // the song afterwards.
        renameEditText.setText(null);
        renameEditText.clearFocus();
        renamePage.setVisibility(View.GONE);
        audioDetailsPage.setVisibility(View.VISIBLE);
        noteText = song.mAudioFileNote;
    }

    /**
     * An unchanged note closes the editor at once; otherwise a dialog asks whether to save, and
     * its dismiss listener closes the editor whichever button was used, so cancel discards the
     * edit.
     */
    private void confirmDiscardNote() {

        if (TextUtils.equals(song.mAudioFileNote, noteText))
        {

            hideNoteEditor();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.edit_note_confirm_dialog, null);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.cancel);
        final AlertDialog alert = new AlertDialog.Builder(this).setView(view).create();
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alert.dismiss();
                // The dismiss above has already queued hideNoteEditor, which then shows the note
                // just saved.
                saveNote();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alert.dismiss();
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                hideNoteEditor();
            }
        });
        if (!isDialogSuppressed()) alert.show();
    }

    /**
     * Opens the system contact editor with the recording's number pre-filled; the result returns
     * to onActivityResult under 1000.
     */
    private void openContactInsert() {

        Uri parsedUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts");
        Intent intent = new Intent(Intent.ACTION_INSERT, parsedUri);
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, song.mPhoneNumber);
        startActivityForResult(intent, 1000);
        AnalyticsLogger.logEvent(this, "detail_save_contact");
    }

    /**
     * Lets any subscribed list screen reload its recordings.
     */
    private void postRefreshEvent() {

        EventBus.getDefault().post(new RefreshPageDataEvent());
    }

    /**
     * Looks up a contact name for the recording's number and, if one is found, stores it as both
     * contact and display name for this row and refreshes the rows on screen.
     */
    private void lookupContactName()
    {

        if (TextUtils.isEmpty(song.mPhoneNumber)) return;
        final String contactName = ContactLookup.findContactName(this, song.mPhoneNumber);
        if (TextUtils.isEmpty(contactName)) return;
        song.mContactName = contactName;
        song.mDisplayName = contactName;
        String selection = "song_id=?";
        // The local fields are updated even when the row is missing; only the database write and
        // the view refresh depend on it.
        if (RecordDao.hasMatchingRows(getApplicationContext(),

                                      "Song",
                                      null,
                                      selection,
                                      new String[]{String.valueOf(song.mId)},
                                      null)) {

            ContentValues values = new ContentValues();
            values.put("contact_name", song.mContactName);
            values.put("display_name", song.mDisplayName);
            boolean success = RecordDao.updateRecords(getApplicationContext(),

                                                      "Song",
                                                      values,
                                                      selection,
                                                      new String[]{String.valueOf(song.mId)});
            if (success) {

                updateFileNameView();
                updateSaveContactState();
                postRefreshEvent();
            }
        } else {

            AppLog.logDebug("updateDBAfterSaveContacts() ---> song doesn't exit");
        }
        // Other recordings with the same number get the new name on a background thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                RecordDao.updateContactNameByPhone(getApplicationContext(), song.mPhoneNumber, contactName);
            }
        }).start();
    }

    /**
     * Deleting only marks the row with is_recycle = 1, matched the same way as note updates; the
     * file is not touched, and the screen closes whether or not the update succeeded.
     */
    private void showDeleteDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.delete_confirm_dialog, null);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.cancel);
        final AlertDialog alert = new AlertDialog.Builder(this).setView(view).create();
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                song.mIsRecycle = 1;
                ContentValues values = new ContentValues();
                values.put("is_recycle", 1);
                boolean result = false;
                String where;
                String[] whereArgs;
                if (isCallRecording(song)) {

                    where = "rec_uuid=? or rec_url=?";
                    whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
                } else {

                    where = "file_url=? ";
                    whereArgs = new String[]{song.mUrl};
                }
                result = RecordDao.updateRecords(getApplicationContext(),

                                                 "Song",
                                                 values,
                                                 where,
                                                 whereArgs);
                if (result) postRefreshEvent();

                AnalyticsLogger.logEvent(getApplicationContext(), "detail_delete");
                alert.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alert.dismiss();
            }
        });
        if (!isDialogSuppressed()) alert.show();
    }

    /**
     * Builds the dialog once, then pre-fills the current display name and shows the keyboard after
     * 200 ms. Save always sets the typed text as the display name and stores the resulting number
     * and contact on the matching row.
     */
    private void showEditNumberDialog() {

        try {

            if (editNumberDialog == null) {

                View view = LayoutInflater.from(this).inflate(R.layout.edit_number_dialog, null);
                editNumberInput = view.findViewById(R.id.edit_number);
                TextView cancel = view.findViewById(R.id.cancel);
                TextView save = view.findViewById(R.id.save);
                editNumberInput.addTextChangedListener((TextWatcher) new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Each edit, including text set from code, passes through searchContacts,
                        // which decides whether to search.
                        searchContacts(s);
                    }
                });
                editNumberInput.setKeyEventPreImeListener((EditTextPreIme.KeyEventPreImeListener) new EditTextPreIme.KeyEventPreImeListener() {

                    @Override
                    public void onKeyPreIme() {

                        // Closes the suggestion list before the keyboard consumes the key.
                        if (contactPopup != null && contactPopup.isShowing()) contactPopup.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        CommonUtils.hideKeyboard(v);
                        editNumberDialog.dismiss();
                    }
                });

                save.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        AnalyticsLogger.logEvent(getApplicationContext(), "edit_number_save");

                        CommonUtils.hideKeyboard(v);
                        editNumberDialog.dismiss();
                        // The dialog is dismissed first, so its listener has already cleared the
                        // selection and the input before the rest runs; editNumberInput.getText
                        // then returns the cleared text.
                        if (null == editNumberInput) return;
                        Editable editable = editNumberInput.getText();
                        if (null == editable) return;
                        String strNum = editable.toString();
                        if (TextUtils.isEmpty(strNum)) {

                            ToastHelper.getInstance(getApplicationContext()).show(getResources().getString(R.string.empty_tip));
                            return;
                        }
                        // Whatever was typed becomes the display name; the number comes from the
                        // picked contact, the typed digits or the song's known number.
                        song.mDisplayName = strNum;
                        if (null == selectedContact) {

                            selectedContact = new ContactObject();
                            // only digits, '+', '-', '/' and whitespace count as a phone number
                            if (strNum.matches("^([0-9]|[/+]|[/-]|[\\s])*$")) {

                                selectedContact.contactPhone = strNum;
                            }
                        }
                        // With no number from the typed text, the song's known number and contact
                        // are kept; typing "Boss" on a recording of a known number changes only
                        // the display name.
                        if (song != null
                                &&

                                !TextUtils.equals(song.mPhoneNumber,

                                                  getString(R.string.unknow))
                                &&

                                !TextUtils.isEmpty(song.mPhoneNumber)
                                && TextUtils.isEmpty(selectedContact.contactPhone)) {
                            selectedContact.contactPhone = song.mPhoneNumber;
                            selectedContact.contactName = song.mContactName;
                        }
                        ContentValues values = new ContentValues();
                        values.put("display_name", song.mDisplayName);
                        ContactObject contact = selectedContact;
                        // Number and contact are replaced by whatever the chosen contact holds,
                        // which may be null.
                        song.mPhoneNumber = contact.contactPhone;
                        song.mContactName = contact.contactName;
                        values.put("contact_name", song.mContactName);
                        values.put("phone_number", song.mPhoneNumber);

                        boolean updateResult = false;
                        String where;
                        String[] whereArgs;
                        if (isCallRecording(song)) {

                            where = "rec_uuid=? or rec_url=?";
                            whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
                        } else {

                            where = "file_url=? ";
                            whereArgs = new String[]{song.mUrl};
                        }
                        updateResult = RecordDao.updateRecords(getApplicationContext(),

                                                               "Song", values, where, whereArgs);
                        // Views and lists are refreshed only after a successful update.
                        if (!updateResult) return;
                        postRefreshEvent();
                        updateHistoryState();
                        updateFileNameView();
                        updateSaveContactState();
                        updateBanState();
                    }
                });
                editNumberDialog = new AlertDialog.Builder(this).setView(view).create();

                editNumberDialog.setCanceledOnTouchOutside(false);
                // Clears everything tied to this session so the next opening starts fresh;
                // skipNextSearch is set false so clearing the text does not start a search.
                editNumberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        searchKeyword = "";
                        selectedContact = null;
                        skipNextSearch = false;
                        if (editNumberInput != null) {

                            editNumberInput.setText(null);
                            editNumberInput.clearFocus();
                        }
                        if (null != contactPopup && contactPopup.isShowing()) contactPopup.dismiss();
                        if (contactSuggestions != null) contactSuggestions.clear();
                    }
                });
                // Back on key up first closes an open suggestion list and is consumed; otherwise
                // the dialog handles it.
                editNumberDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        if (event.getAction() == KeyEvent.ACTION_UP) {

                            if (keyCode == KeyEvent.KEYCODE_BACK) {

                                if (null != contactPopup && contactPopup.isShowing()) {

                                    contactPopup.dismiss();
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
            }
            if (!TextUtils.isEmpty(song.mDisplayName)) {

                editNumberInput.requestFocus();
                editNumberInput.setText(song.mDisplayName);
                editNumberInput.setSelection(song.mDisplayName.length());
            } else {

                editNumberInput.setHint(getString(R.string.detail_edit_desc));
            }
            editNumberDialog.show();
            editNumberInput.postDelayed(new Runnable() {

                @Override
                public void run() {

                    CommonUtils.showKeyboard(editNumberInput);
                }
            }, 200);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void searchContacts(Editable s) {

        // text set by code (dismiss or picking a suggestion) does not start a search
        if (!skipNextSearch) {

            skipNextSearch = true;
            return;
        }
        // A null Editable searches with an empty keyword.
        if (null != s) {

            searchKeyword = s.toString();
        } else {

            searchKeyword = "";
        }
        // One runner is reused for every search in this screen's lifetime.
        if (null == searchRunner) searchRunner = new TaskRunner();
        SearchTask<Void, Void, List<ContactObject>> searchTask = new SearchTask<Void, Void, List<ContactObject>>() {

            @Override
            public List<ContactObject> doInBackground(Void... params) {

                // Runs off the main thread; onPostExecute hands the list back to
                // showContactSuggestions.
                return ContactLookup.searchContacts(getApplicationContext(), searchKeyword);
            }

            @Override
            public void onPostExecute(List<ContactObject> result) {

                super.onPostExecute(result);
                showContactSuggestions(result);
            }
        };
        searchRunner.execute(searchTask);
    }

    /**
     * Fills the popup with search results, closing it on an empty result and showing it on a
     * non-empty one; results that arrive after the dialog closed are dropped.
     */
    private void showContactSuggestions(List<ContactObject> contacts) {

        if (null == contactSuggestions) contactSuggestions = new ArrayList<>();
        ensurePopupCreated();
        // A late result after the dialog was dismissed is not shown.
        if (null == contactPopup || null == editNumberInput || null == editNumberDialog || !editNumberDialog.isShowing()) return;
        if (null == contactAdapter) {

            contactAdapter = new ContactAdapter(getApplicationContext());
            contactPopup.setAdapter(contactAdapter);
        }
        contactSuggestions.clear();
        if (null != contacts) contactSuggestions.addAll(contacts);
        if (contactSuggestions != null && contactSuggestions.size() == 0) {

            contactAdapter.setContacts(contactSuggestions);
            if (contactPopup.isShowing()) contactPopup.dismiss();

        } else if (contactSuggestions != null && contactSuggestions.size() > 0) {

            contactAdapter.setContacts(contactSuggestions);
            if (!contactPopup.isShowing()) {

                contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                contactPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (isFinishingOrDestroyed()) return;
                contactPopup.show();
            }
        }
    }

    /**
     * Creates the popup and adapter once, anchored to the number input; a pick closes the list and
     * writes the contact name, or its number when the name is empty, into the input.
     */
    private void ensurePopupCreated() {

        if (contactPopup == null) {

            contactPopup = new ListPopupWindow(this);
            contactPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_dialog_bg));
            contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            contactPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            contactPopup.setAnchorView(editNumberInput);
            contactAdapter = new ContactAdapter(getApplicationContext());
            contactAdapter.setContacts(new ArrayList<ContactObject>());
            contactPopup.setAdapter(contactAdapter);
            contactPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    if (null == contactAdapter) return;
                    selectedContact = (ContactObject) contactAdapter.getItem(position);
                    if (selectedContact == null || editNumberInput == null) {

                        return;
                    }
                    if (contactPopup != null && contactPopup.isShowing()) contactPopup.dismiss();
                    // Set so the setText below does not start a new search for the picked contact.
                    skipNextSearch = false;
                    if (TextUtils.isEmpty(selectedContact.contactName)) {

                        editNumberInput.setText(selectedContact.contactPhone);
                    } else {

                        editNumberInput.setText(selectedContact.contactName);
                    }
                    Editable editable = editNumberInput.getText();
                    if (null == editable) return;
                    String strEdit = editable.toString();
                    if (!TextUtils.isEmpty(strEdit)) editNumberInput.setSelection(strEdit.length());
                }
            });
        }
    }

    /**
     * True only when the song has both a recording URL and a call UUID, which decides how rows are
     * matched in updates.
     */
    private boolean isCallRecording(Song song) {

        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }

    /**
     * A null song, an empty number or the "unknown" string all count as unknown.
     */
    private boolean isUnknownNumber(Song song) {

        if (null == song) return true;
        return TextUtils.isEmpty(song.mPhoneNumber) || TextUtils.equals(song.mPhoneNumber, getString(R.string.unknow));
    }


    /**
     * Shows a bottom sheet explaining the contacts permission; its grant button either requests
     * permission 101 or, after a permanent denial was stored, shows the settings dialog.
     */
    public void requestContactPermission() {

        View view = LayoutInflater.from(this).inflate(R.layout.permission_request, null);
        if (view == null) return;
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        TextView tvGrant = (TextView) view.findViewById(R.id.tv_grant);
        tvTitle.setText(getString(R.string.request_permission_contacts_identify_dialog_title));
        tvDesc.setText(getString(R.string.request_permission_contacts_identify_dialog_content));
        tvGrant.setText(getString(R.string.request_permission_contacts_identify_dialog_grant));
        AnalyticsLogger.logEvent(getApplicationContext(), "request_contact_permission");
        final AlertDialog requestPermissionDialog = new AlertDialog.Builder(this, R.style.BaseDialog).setView(view).create();
        requestPermissionDialog.setCanceledOnTouchOutside(false);

        tvGrant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                requestPermissionDialog.dismiss();
                // "pref_contact_key" is written in onPermissionsDenied when a denial is permanent.
                boolean editContactKey = (boolean) PreferenceStore.getValue(getApplicationContext(),

                                                                                "acr_new_pref", "pref_contact_key", false);
                if (editContactKey) {

                    PermissionHelper.showPermissionDeniedDialog(DetailsAudioFileActivity.this,

                                                                getString(R.string.request_permission_contacts_identify_dialog_denied));
                    AnalyticsLogger.logEvent(getApplicationContext(), "launch_setting_page_contact");
                } else {

                    PermissionHelper.requestPermissions(DetailsAudioFileActivity.this,

                                                        101, PermissionHelper.contactsPermissions);
                }
            }
        });
        Window dialogWindow = requestPermissionDialog.getWindow();
        if (null != dialogWindow) {

            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_animation);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        requestPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Back only logs a refusal; returning false lets the dialog close
                        // normally.
                        AnalyticsLogger.logEvent(getApplicationContext(), "permission_contact_refuse");
                    }
                }
                return false;
            }
        });
        if (!isDialogSuppressed()) requestPermissionDialog.show();
    }

    /**
     * True once onDestroy has started or finish has been called; dialog shows are skipped in that
     * case.
     */
    private boolean isDialogSuppressed() {

        return destroyed || isFinishing();
    }

    /**
     * Listens for the three cloud status actions handled by cloudStatusReceiver.
     */
    private void registerCloudReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("save_to_cloud_successfully_action");
        intentFilter.addAction("save_to_cloud_failed_action");
        intentFilter.addAction("saving_to_cloud_action");
        registerReceiver(cloudStatusReceiver, intentFilter);
    }

    private void unregisterCloudReceiver() {

        unregisterReceiver(cloudStatusReceiver);
    }

    private void registerEventBus() {

        // Registration is guarded, since registering the same subscriber twice is an error in
        // EventBus.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {

        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Closes this screen when another part of the app posts a FinishDetailActivityEvent, delivered
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void FinishDetailActivityEvent(FinishDetailActivityEvent event) {

        if (event == null) return;
        finish();
    }

    /**
     * Shows the subscription banner and starts loading an ad; the banner stays until an ad loads,
     * and both it and the remove-ads row open SubscriptionAdsActivity.
     */
    private void setupSubscriptionBanner() {

        subscriptionBanner = findViewById(R.id.subs_layout);
        adContainer = findViewById(R.id.ad_container);
        loadBannerAd();
        subscriptionBanner.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.GONE);
        subscriptionBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DetailsAudioFileActivity.this, SubscriptionAdsActivity.class);
                startActivity(intent);
            }
        });
        bannerRemoveLayout = findViewById(R.id.banner_remove_layout);
        bannerRemoveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent1 = new Intent(DetailsAudioFileActivity.this, SubscriptionAdsActivity.class);
                startActivity(intent1);
            }
        });
    }

    /**
     * The ad unit id depends on which mediation platform the SDK reports; on load the subscription
     * banner is swapped for the ad, on failure the ad container stays hidden.
     */
    private void loadBannerAd() {

        bannerAdHelper = OxBannerAdHelper.createAd(this,

                                                   OxAdSdkManager.getInstance().getMediationPlatform(this) == 0 ? "YOUR_BANNER_AD_UNIT_ID"
                                                   : "ca-app-pub-0000000000000000/0000000000");
        bannerAdHelper.setAdListener(new BannerAdListener() {

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                if (subscriptionBanner != null) subscriptionBanner.setVisibility(View.GONE);
                if (adContainer != null) adContainer.setVisibility(View.VISIBLE);
                if (bannerAdHelper != null) bannerAdHelper.showAd(adContainer, "ACR_B_all");
            }

            @Override
            public void onAdLoadFailed(String errorCode, String illustrate) {

                super.onAdLoadFailed(errorCode, illustrate);
                if (adContainer != null) adContainer.setVisibility(View.GONE);
            }
        });
        OxBannerAdHelper helper = bannerAdHelper;
        helper.loadAd();
    }

    private void destroyBannerAd() {

        if (bannerAdHelper != null) bannerAdHelper.destroyAd();
    }

    /**
     * isDestroyed exists only from API 17, so older versions check isFinishing alone.
     */
    @Override
    public boolean isFinishingOrDestroyed() {

        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }
}
