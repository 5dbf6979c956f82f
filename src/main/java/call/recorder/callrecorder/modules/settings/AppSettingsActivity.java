/*
 * Shows the recorder's settings screen and writes each choice to SharedPrefs, and to the live
 * RecorderController config where recording behaviour changes at once. initViews fills a set of
 * rows that share one layout, each found by the same tv_title, tv_des, setting_switch and
 * setting_more ids inside its own row, and attaches switch listeners or this activity as click
 * handler. onClick sends each clickable row to another activity or to a dialog; the dialogs hand
 * their results to applyAudioFormat, applyCallSource or inline listeners. onResume re-reads the
 * values that other screens can change, which are the storage path, the lock state, the charge
 * locker row and the record category, so they are current when the user comes back.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.data.SharedPrefs;
import call.recorder.callrecorder.data.db.PageDataLoader;
import call.recorder.callrecorder.data.storage.FileLocator;
import call.recorder.callrecorder.modules.BaseActivity;
import call.recorder.callrecorder.modules.applock.ApplockCreatePasswordActivity;
import call.recorder.callrecorder.modules.lockscreen.ChargingLockerSettingsActivity;
import call.recorder.callrecorder.util.AnalyticsTracker;
import com.welveren.recorder.core.AudioFormats;
import com.welveren.recorder.core.RecorderController;
import com.welveren.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * Serves as the single click listener for the rows registered in initViews; the switch rows use
 * their own change listeners instead.
 */
public class AppSettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Rows kept as fields because setLockState shows them only while the app lock is on and
     * updateChargeLockerItem toggles the lockscreen block on every resume.
     */
    private RelativeLayout emailLayout;
    private RelativeLayout passwordLayout;
    private SwitchCompat lockSwitch;
    private LinearLayout lockscreenLayout;
    private RelativeLayout smartToolLayout;

    /**
     * Description views whose text changes after a dialog choice or on resume; they are filled in
     * initViews, so they stay null until that runs.
     */
    private TextView formatText;
    private TextView pathText;
    private TextView resetText;
    private TextView recordCategoryText;

    /**
     * Item order matters: showChoiceDialog's index is stored as pref_selected_format and offered
     * back as the preselected item, so index 0 must stay "AMR" to match the "AMR" default shown in
     * the format row.
     */
    private String formats[] = {"AMR", "WAV", "AAC", "MP3"};
    /**
     * The chosen index is stored as callnumber_source and the text as pref_record_category_key;
     * index 0 and the text default both mean "Record all", so the two prefs agree before any
     * choice is made.
     */
    private String categories[] = {"Record all","Only contacts","Ignore contacts","Special list"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_activity_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        // The toolbar back arrow just closes the screen; nothing is saved here because every
        // setting is already written when it changes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run after setContentView, because every lookup in initViews searches the inflated
        // activity_settings layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, because FileManagerSDActivity and the reset
        // dialog can change the stored path while this screen is in the background.
        loadRecordingPath();
        // The lock switch is not set in initViews; this call syncs it and the password and email
        // rows from is_lock_app, which ApplockCreatePasswordActivity may have changed.
        setLockState((boolean) SharedPrefs.get(getApplicationContext(), "is_lock_app", false));
        updateChargeLockerItem();
        // Shows the stored category text; the default "Record all" matches index 0 of categories,
        // the default of callnumber_source.
        recordCategoryText.setText((String)SharedPrefs.get(getApplicationContext(),"pref_record_category_key","Record all"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only rows given this listener in initViews reach here; the shake, music, lock and
        // speaker rows handle input through their switches.
        switch (view.getId()) {
            case R.id.strategy_layout:
                startActivity(new Intent(this,RecordStrategyActivity.class));
                break;
            case R.id.demonstration_layout:
                showDelayDemonstration();
                break;
            case R.id.format_layout:
                String txt = getResources().getString(R.string.audio_format);
                // The stored index, default 0 ("AMR"), becomes the preselected item, so it must
                // stay a valid position in formats.
                int selected = (int) SharedPrefs.get(getApplicationContext(), "pref_selected_format", 0);
                showChoiceDialog(txt, formats, selected);
                break;
            case R.id.storage_layout:
                startActivity(new Intent(this, FileManagerSDActivity.class));
                break;
            case R.id.reset_layout:
                showResetPathDialog();
                break;
            case R.id.record_layout:
                txt = getResources().getString(R.string.recorder_call_fromsource_select);
                // The same dialog is reused for the call source; showChoiceDialog tells the two
                // lists apart by the text of the tapped item.
                selected = (int) SharedPrefs.get(getApplicationContext(), "callnumber_source",0);
                showChoiceDialog(txt, categories, selected);
                break;
            case R.id.excluded_layout:
                startActivity(new Intent(this, ExcludedCallNumberActivity.class));
                break;
            case R.id.special_layout:
                startActivity(new Intent(this, SpeciallistActivity.class));
                break;
            case R.id.password_layout:
                openChangePassword();
                break;
            case R.id.email_layout:
                showChangeEmailDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Each row has the same inner ids, so every lookup is made on its row view rather than on the
     * activity, which would return the first match anywhere in the layout.
     */
    private void initViews() {
        RelativeLayout shakeLayout = (RelativeLayout) findViewById(R.id.shake_layout);
        TextView shakeTitle = (TextView) shakeLayout.findViewById(R.id.tv_title);
        TextView shakeDes = (TextView) shakeLayout.findViewById(R.id.tv_des);
        shakeTitle.setText(getString(R.string.shake_switch));
        shakeDes.setText(getString(R.string.shake_detail));
        SwitchCompat sShake = (SwitchCompat) shakeLayout.findViewById(R.id.setting_switch);
        // The switch starts from is_enable_shake, default false, and each toggle is saved at once
        // with no confirmation.
        sShake.setChecked((Boolean) SharedPrefs.get(getApplicationContext(),
                "is_enable_shake", false));
        sShake.setVisibility(View.VISIBLE);
        sShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPrefs.put(getApplicationContext(), "is_enable_shake", isChecked);
            }
        });

        RelativeLayout formatLayout = (RelativeLayout) findViewById(R.id.format_layout);
        formatLayout.setOnClickListener(this);
        // setting_more is shown only on rows that open a dialog or another screen; the switch rows
        // show setting_switch instead.
        formatLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        TextView tvFormatTitle = (TextView) formatLayout.findViewById(R.id.tv_title);
        formatText = (TextView) formatLayout.findViewById(R.id.tv_des);
        tvFormatTitle.setText(getString(R.string.audio_format));
        // Initial text comes from pref_format_str_key, which applyAudioFormat keeps equal to the
        // chosen item in formats.
        formatText.setText((String) SharedPrefs.get(getApplicationContext(),
                "pref_format_str_key", "AMR"));

        RelativeLayout storageLayout = (RelativeLayout) findViewById(R.id.storage_layout);
        storageLayout.setOnClickListener(this);
        TextView storageTitle = (TextView) storageLayout.findViewById(R.id.tv_title);
        pathText = (TextView) storageLayout.findViewById(R.id.tv_des);
        // The description is left empty here and filled by loadRecordingPath in onResume.
        storageTitle.setText(getString(R.string.recording_path));

        RelativeLayout resetLayout = (RelativeLayout) findViewById(R.id.reset_layout);
        resetLayout.setOnClickListener(this);
        TextView resetTitle = (TextView) resetLayout.findViewById(R.id.tv_title);
        resetText = (TextView) resetLayout.findViewById(R.id.tv_des);
        resetTitle.setText(getString(R.string.reset_file_path_title));
        resetText.setText(getString(R.string.reset_file_path_content));

        RelativeLayout recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        TextView recordTitle = (TextView) recordLayout.findViewById(R.id.tv_title);
        // Kept as a field so applyCallSource and onResume can replace the category text later.
        recordCategoryText = (TextView) recordLayout.findViewById(R.id.tv_des);
        recordTitle.setText(getString(R.string.recorder_call_fromsource_select));

        RelativeLayout excludedLayout = (RelativeLayout) findViewById(R.id.excluded_layout);
        excludedLayout.setOnClickListener(this);
        TextView excludedTitle = (TextView) excludedLayout.findViewById(R.id.tv_title);
        TextView excludedDes = (TextView) excludedLayout.findViewById(R.id.tv_des);
        excludedTitle.setText(getString(R.string.recorder_call_fromsource_excluded_number));
        excludedDes.setText(getString(R.string.recorder_call_fromsource_excluded_detail));

        RelativeLayout specialLayout = (RelativeLayout) findViewById(R.id.special_layout);
        specialLayout.setOnClickListener(this);
        TextView specialTitle = (TextView) specialLayout.findViewById(R.id.tv_title);
        TextView specialDes = (TextView) specialLayout.findViewById(R.id.tv_des);
        specialTitle.setText(getString(R.string.special_list_title));
        specialDes.setText(getString(R.string.special_list_des));

        //library
        RelativeLayout musicLayout = (RelativeLayout) findViewById(R.id.musiclibrary_layout);
        TextView musicTitle = (TextView) musicLayout.findViewById(R.id.tv_title);
        TextView musicDes = (TextView) musicLayout.findViewById(R.id.tv_des);
        musicTitle.setText(getString(R.string.library_title));
        musicDes.setText(getString(R.string.library_summary));
        SwitchCompat sMusic = (SwitchCompat) musicLayout.findViewById(R.id.setting_switch);
        // The music library switch defaults to true, unlike the other switches on this screen,
        // which default to false.
        sMusic.setChecked((Boolean) SharedPrefs.get(getApplicationContext(),
                "is_add_music_library", true));
        sMusic.setVisibility(View.VISIBLE);
        sMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPrefs.put(getApplicationContext(), "is_add_music_library", isChecked);
            }
        });

        //lock
        RelativeLayout lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
        TextView lockTitle = (TextView) lockLayout.findViewById(R.id.tv_title);
        TextView lockDes = (TextView) lockLayout.findViewById(R.id.tv_des);
        lockTitle.setText(getString(R.string.set_app_lock_password_title));
        lockDes.setText(getString(R.string.set_app_lock_password_summary));
        // The listener is attached before any checked state is set; onResume then calls
        // setLockState, and setChecked fires the listener only when the checked state actually
        // changes.
        lockSwitch = (SwitchCompat) lockLayout.findViewById(R.id.setting_switch);
        lockSwitch.setVisibility(View.VISIBLE);
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                Log.d("AppSettings", "app lock switch isCheck = " + isCheck);
                // A missing password reads as "", which TextUtils.isEmpty treats as no password
                // set.
                String oldPassword = (String) SharedPrefs.get(getApplicationContext(),
                        "password", "");
                if (isCheck) {
                    // Turning the lock on with no password stores is_lock_app and opens the
                    // create-password screen; with a password already stored, only the row
                    // visibility changes.
                    if (TextUtils.isEmpty(oldPassword)) {
                        SharedPrefs.put(getApplicationContext(), "is_lock_app", isCheck);
                        Intent intent = new Intent();
                        intent.setClass(AppSettingsActivity.this, ApplockCreatePasswordActivity.class);
                        startActivity(intent);
                        AnalyticsTracker.logEvent(getApplicationContext(), "setting_app_lock_on");
                    }
                } else {
                    // Turning the lock off clears the flag, the password and the recovery email
                    // together, so turning it on again asks for a new password.
                    SharedPrefs.remove(getApplicationContext(), "is_lock_app");
                    SharedPrefs.remove(getApplicationContext(), "password");
                    SharedPrefs.remove(getApplicationContext(), "email_account_name");
                }
                // Shows or hides the password and email rows; its setChecked call does not
                // re-enter this listener because the switch already has this state.
                setLockState(isCheck);
            }
        });

        passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        TextView passwordTitle = (TextView) passwordLayout.findViewById(R.id.tv_title);
        TextView passwordDes = (TextView) passwordLayout.findViewById(R.id.tv_des);
        passwordTitle.setText(getString(R.string.app_lock_change_password));
        passwordDes.setText(getString(R.string.app_lock_change_password_summary));

        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailLayout.setOnClickListener(this);
        TextView emailTitle = (TextView) emailLayout.findViewById(R.id.tv_title);
        TextView emailDes = (TextView) emailLayout.findViewById(R.id.tv_des);
        emailTitle.setText(getString(R.string.app_lock_change_email));
        emailDes.setText(getString(R.string.app_lock_change_email_summary));

        // The charge locker row lives inside lockscreenLayout; updateChargeLockerItem decides on
        // each resume whether the whole block is shown and attaches the row's click handler.
        lockscreenLayout = (LinearLayout) findViewById(R.id.lockscreen_layout);
        smartToolLayout = (RelativeLayout) lockscreenLayout.findViewById(R.id.smart_tool_layout);
        ((TextView)smartToolLayout.findViewById(R.id.tv_title)).setText(getString(R.string.boost_charge));
        // This row shows only a title, so its description view is removed from the layout.
        smartToolLayout.findViewById(R.id.tv_des).setVisibility(View.GONE);


        // speaker
        RelativeLayout rlSpeaker = (RelativeLayout) findViewById(R.id.speaker_layout);
        SwitchCompat sSpeaker = (SwitchCompat) rlSpeaker.findViewById(R.id.setting_switch);
        TextView tvSpeakerTitle = (TextView) rlSpeaker.findViewById(R.id.tv_title);
        TextView tvSpeakerDes = (TextView) rlSpeaker.findViewById(R.id.tv_des);
        tvSpeakerTitle.setText(getString(R.string.speaker_title));
        tvSpeakerDes.setText(getString(R.string.speaker_des));
        sSpeaker.setVisibility(View.VISIBLE);

        // Starts from pref_open_speaker, default false; the listener below keeps the pref and the
        // running recorder config in step.
        boolean isSpeaker = (boolean) SharedPrefs.get(getApplicationContext(),
                "pref_open_speaker", false);
        sSpeaker.setChecked(isSpeaker);

        sSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPrefs.put(getApplicationContext(), "pref_open_speaker", isChecked);
                // The live config is updated as well as the pref, so a change applies without the
                // recorder reloading its settings.
                RecorderController.getInstance(getApplicationContext()).getConfig().setSpeakerEnabled(isChecked);
                if (isChecked) {
                    AnalyticsTracker.logEvent(getApplicationContext(), "enable_speaker");
                }
            }
        });

        RelativeLayout strategyLayout = (RelativeLayout)findViewById(R.id.strategy_layout);
        strategyLayout.setOnClickListener(this);
        strategyLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        TextView strategyTitle = (TextView)strategyLayout.findViewById(R.id.tv_title);
        TextView strategyDesc = (TextView)strategyLayout.findViewById(R.id.tv_des);
        strategyTitle.setText(getResources().getString(R.string.strategy_title));
        strategyDesc.setText(getResources().getString(R.string.strategy_des));

        RelativeLayout demonstrationLayout = (RelativeLayout)findViewById(R.id.demonstration_layout);
        demonstrationLayout.setOnClickListener(this);
        demonstrationLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        TextView demonstrationTitle = (TextView)demonstrationLayout.findViewById(R.id.tv_title);
        TextView demonstrationDesc = (TextView)demonstrationLayout.findViewById(R.id.tv_des);
        demonstrationTitle.setText(getResources().getString(R.string.demonstration_title));
        demonstrationDesc.setText(getResources().getString(R.string.demonstration_des));
    }

    /**
     * Shows the saved folder, or FileLocator.DEFAULT_PATH when none has been chosen.
     */
    private void loadRecordingPath() {
        String path = (String) SharedPrefs.get(getApplicationContext(),
                "save_audio_file_path", FileLocator.DEFAULT_PATH);
        pathText.setText(path);
    }

    /**
     * Keeps the switch and the password and email rows consistent: both rows are shown only while
     * isCheck is true.
     */
    private void setLockState(boolean isCheck) {
        if (isCheck) {
            passwordLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
        }
        lockSwitch.setChecked(isCheck);
    }

    private void showResetPathDialog() {
        // Passing null as the parent inflates the dialog layout without attaching it; the
        // AlertDialog then takes it as its content view.
        View view = LayoutInflater.from(this).inflate(R.layout.reset_path_confirm_dialog, null);
        TextView okText = (TextView) view.findViewById(R.id.ok);
        TextView cancelText = (TextView) view.findViewById(R.id.cancel);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        // OnClickListener here resolves to View.OnClickListener through the interface this class
        // implements.
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the default path back, then rebuilds the real directories from
                // FileLocator so the recorder stops using any custom folder.
                SharedPrefs.put(getApplicationContext(), "save_audio_file_path", FileLocator.DEFAULT_PATH);
                pathText.setText(FileLocator.DEFAULT_PATH);
                // The folder is created if missing so the recorder config is handed a directory
                // that exists.
                File saveDir = new File(FileLocator.getRecordingDir(getApplicationContext()));
                if(!saveDir.exists()){
                    saveDir.mkdirs();
                }
                // Both the save and the temp directories are reset on the live config, so the next
                // recording uses the default locations without a restart.
                RecorderController.getInstance(getApplicationContext()).getConfig().setSavePath(saveDir);
                RecorderController.getInstance(getApplicationContext()).getConfig()
                        .setCachePath(new File(FileLocator.getTempDir(getApplicationContext())));
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the same screen used to create a password, with is_reset_password set to true so it
     * can act as a change.
     */
    private void openChangePassword() {
        Intent intent = new Intent();
        intent.setClass(AppSettingsActivity.this, ApplockCreatePasswordActivity.class);
        intent.putExtra("is_reset_password", true);
        AppSettingsActivity.this.startActivity(intent);
    }

    /**
     * Lets the user replace the stored recovery email; the dialog stays open until a non-empty
     * value is saved or Cancel is tapped.
     */
    private void showChangeEmailDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.reset_email_account_dialog,
                null);
        final EditText emailEdit = (EditText) view.findViewById(R.id.enter_email_account);
        TextView okText = (TextView) view.findViewById(R.id.ok);
        TextView cancelText = (TextView) view.findViewById(R.id.cancel);
        // The current address is shown only as a hint, so the field starts empty and OK with no
        // typing is rejected.
        emailEdit.setHint((String) SharedPrefs.get(getApplicationContext(),
                "email_account_name", ""));
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).create();
        // Taps outside the dialog are ignored so it closes only through its own buttons or the
        // back key.
        alertDialog.setCanceledOnTouchOutside(false);
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String newEmail = emailEdit.getText().toString();
                // Empty input shows a toast and leaves the dialog open so the user can retry; no
                // format check is made on the text.
                if (TextUtils.isEmpty(newEmail)) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPrefs.put(getApplicationContext(), "email_account_name", newEmail);
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.setting_change_password_success_tips),
                            Toast.LENGTH_SHORT).show();
                    AnalyticsTracker.logEvent(getApplicationContext(), "setting_mailbox_changed");
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Builds a single-choice list with one handler for both the format list and the category list;
     * the tapped item's text decides which apply method runs and which is its index in items.
     */
    private void showChoiceDialog(String title, String []items, int selected){
        new MaterialDialog.Builder(this)
                .title(title)
                .titleColorRes(R.color.text_color_main)
                .items(items)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, String text) {
                        Log.d("AppSettings", "which = " + which + "   text = " + text);
                        // Routing is by text because the two lists share no strings; for example
                        // tapping "WAV" gives which = 1 and goes to applyAudioFormat, while
                        // "Special list" gives which = 3 and goes to applyCallSource.
                        if (TextUtils.equals(text, "AMR") || TextUtils.equals(text, "AAC") || TextUtils
                                .equals(text, "WAV") || TextUtils.equals(text, "MP3")) {
                            applyAudioFormat(which, text);
                        } else if(TextUtils.equals(text, "Record all") || TextUtils.equals(text,
                                "Only contacts") || TextUtils.equals(text, "Ignore contacts") ||
                                TextUtils.equals(text, "Special list")){
                            applyCallSource(which, text);
                        }
                        // The dialog closes after any selection, even when applyCallSource refuses
                        // an empty special list.
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.primary_color)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .build().show();
    }

    /**
     * Saves the choice in three forms that must stay in step: the list index for preselection, the
     * numeric code from AudioFormats for the recorder, and the text for the row description.
     */
    private void applyAudioFormat(int which, String text){
        SharedPrefs.put(getApplicationContext(), "pref_selected_format", which);
        int formatCode = AudioFormats.getFormatCode(text);
        SharedPrefs.put(getApplicationContext(), "pref_current_audio_file_format", formatCode);
        SharedPrefs.put(getApplicationContext(), "pref_format_str_key", text);
        formatText.setText(text);
        // Applies the format code to the running recorder config, so the next recording uses it
        // without a restart.
        RecorderController.getInstance(getApplicationContext()).getConfig().setAudioFormat(formatCode);
        // The event name carries the format text, for example "af_recorded_MP3".
        AnalyticsTracker.logEvent(getApplicationContext(), "af_recorded_" + text);
    }

    /**
     * Choosing "Special list" while PageDataLoader reports that list empty shows a toast and
     * stores nothing, so the previous category stays in effect and on screen.
     */
    private void applyCallSource(int which, String text){
        if(PageDataLoader.isSpecialListEmpty(getApplicationContext()) &&
                TextUtils.equals(text, "Special list")){
            Toast.makeText(getApplicationContext(), getString(R.string.special_list_empty_tip), Toast.LENGTH_SHORT).show();
        } else {
            // Index and text are stored together; the index feeds the dialog's preselection and
            // the text is what onResume shows.
            SharedPrefs.put(getApplicationContext(), "callnumber_source", which);
            SharedPrefs.put(getApplicationContext(), "pref_record_category_key", text);
            recordCategoryText.setText(text);
        }
    }

    /**
     * Called from each onResume; AnalyticsTracker.shouldHideChargeLocker hides the block outright,
     * otherwise the bool_show_charge_locker_item flag from the default preferences, default false,
     * decides.
     */
    private void updateChargeLockerItem(){
        if (AnalyticsTracker.shouldHideChargeLocker(getApplicationContext())) {
            lockscreenLayout.setVisibility(View.GONE);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean bShowChargeLocker = sp.getBoolean("bool_show_charge_locker_item",false);
            if (bShowChargeLocker) {
                lockscreenLayout.setVisibility(View.VISIBLE);
            } else {
                lockscreenLayout.setVisibility(View.GONE);
            }

            // The click handler is attached only in this branch and set again on each resume.
            smartToolLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppSettingsActivity.this, ChargingLockerSettingsActivity.class);
                    AppSettingsActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Edits the outgoing and incoming recording delays in whole seconds, range 0 to 15, default 1;
     * each tap writes the pref at once, and Cancel or back restores the values captured when the
     * dialog opened.
     */
    private void showDelayDemonstration(){
        // The opening values are final so the cancel and back handlers can write them back after
        // the user has changed the prefs.
        final int outgoingInitDelay = (int)SharedPrefs.get(getApplicationContext(),
                "pref_outgoing_delay_time",
                1);
        final int incomingInitDelay = (int)SharedPrefs.get(getApplicationContext(),
                "pref_incoming_delay_time",
                1);
        View rootView = View.inflate(getApplicationContext(), R.layout.demonstration,null);
        RelativeLayout rlOutgoing = (RelativeLayout)rootView.findViewById(R.id.outgoing_delay);
        RelativeLayout rlIncoming = (RelativeLayout)rootView.findViewById(R.id.incoming_delay);
        ImageView ivOutgoingDecreaseDelay = (ImageView)rlOutgoing.findViewById(R.id.iv_delete_delay);
        ImageView ivOutgoingIncreaseDelay = (ImageView)rlOutgoing.findViewById(R.id.iv_add_delay);
        TextView tvOutgoingName = (TextView)rlOutgoing.findViewById(R.id.tv_tip);
        tvOutgoingName.setText(getResources().getString(R.string.demonstration_outgoing));
        final TextView tvOutgoingDelay = (TextView)rlOutgoing.findViewById(R.id.tv_delay_time);
        ImageView ivIncomingDecreaseDelay = (ImageView)rlIncoming.findViewById(R.id.iv_delete_delay);
        ImageView ivIncomingIncreaseDelay = (ImageView)rlIncoming.findViewById(R.id.iv_add_delay);
        TextView tvIncomingName = (TextView)rlIncoming.findViewById(R.id.tv_tip);
        tvIncomingName.setText(getResources().getString(R.string.demonstration_incoming));
        final TextView tvIncomingDelay = (TextView)rlIncoming.findViewById(R.id.tv_delay_time);
        // Both delays are shown as whole seconds with an "s" suffix, for example "1s" when no
        // value is stored.
        tvOutgoingDelay.setText(String.valueOf(outgoingInitDelay) + "s");
        tvIncomingDelay.setText(String.valueOf(incomingInitDelay) + "s");
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(rootView)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        ivOutgoingDecreaseDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap reads the stored value rather than the label, so the pref is the one
                // source of truth while the dialog is open.
                int delay = (int)SharedPrefs.get(getApplicationContext(),
                        "pref_outgoing_delay_time",
                        1);
                // Stops at 0: from 1, one tap stores 0, and a further tap changes nothing.
                if(delay > 0){
                    --delay;
                    tvOutgoingDelay.setText(String.valueOf(delay) + "s");
                    SharedPrefs.put(getApplicationContext(),
                            "pref_outgoing_delay_time",
                            delay);
                }
            }
        });
        ivOutgoingIncreaseDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int delay = (int)SharedPrefs.get(getApplicationContext(),
                        "pref_outgoing_delay_time",
                        1);
                // Stops at 15: from 14, one tap stores 15, and a further tap changes nothing.
                if(delay < 15){
                    ++delay;
                    tvOutgoingDelay.setText(String.valueOf(delay) + "s");
                    SharedPrefs.put(getApplicationContext(),
                            "pref_outgoing_delay_time",
                            delay);
                }
            }
        });
        // The incoming buttons follow the same read, clamp and write steps as the outgoing ones,
        // on pref_incoming_delay_time.
        ivIncomingDecreaseDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int delay = (int)SharedPrefs.get(getApplicationContext(),
                        "pref_incoming_delay_time",
                        1);
                if(delay > 0){
                    --delay;
                    tvIncomingDelay.setText(String.valueOf(delay) + "s");
                    SharedPrefs.put(getApplicationContext(),
                            "pref_incoming_delay_time",
                            delay);
                }
            }
        });
        ivIncomingIncreaseDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int delay = (int)SharedPrefs.get(getApplicationContext(),
                        "pref_incoming_delay_time",
                        1);
                if(delay < 15){
                    ++delay;
                    tvIncomingDelay.setText(String.valueOf(delay) + "s");
                    SharedPrefs.put(getApplicationContext(),
                            "pref_incoming_delay_time",
                            delay);
                }
            }
        });

        // Cancel writes back both opening values, undoing every tap made since the dialog opened;
        // the recorder config was never changed, so it needs no reset.
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefs.put(getApplicationContext(),
                        "pref_outgoing_delay_time",
                        outgoingInitDelay);
                SharedPrefs.put(getApplicationContext(),
                        "pref_incoming_delay_time",
                        incomingInitDelay);
                alertDialog.dismiss();
            }
        });
        // OK is the only path that pushes the delays to the recorder config; the prefs already
        // hold them from the button taps.
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opening values are defaults only; for example, opening at 1 and tapping
                // increase twice stores 3, and 3 is applied here.
                int outgoingDelay = (int)SharedPrefs.get(getApplicationContext(),
                        "pref_outgoing_delay_time", outgoingInitDelay);
                int incomingDelay = (int)SharedPrefs.get(getApplicationContext(),
                        "pref_incoming_delay_time", incomingInitDelay);
                RecorderController.getInstance(AppSettingsActivity.this.getApplicationContext())
                        .getConfig().setOutgoingDelay(outgoingDelay);
                RecorderController.getInstance(AppSettingsActivity.this.getApplicationContext())
                        .getConfig().setIncomingDelay(incomingDelay);
                // Events carry the chosen value in their names, for example "outging_delay_3" and
                // "incoming_delay_1".
                AnalyticsTracker.logEvent(AppSettingsActivity.this.getApplicationContext(),
                        "outging_delay_" + outgoingDelay);
                AnalyticsTracker.logEvent(AppSettingsActivity.this.getApplicationContext(),
                        "incoming_delay_" + incomingDelay);
                alertDialog.dismiss();
            }
        });

        // Back key restores the delays the dialog was opened with
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // 4 is KeyEvent.KEYCODE_BACK; the handler does not check the key action.
                if(i == 4){
                    SharedPrefs.put(getApplicationContext(),
                            "pref_outgoing_delay_time",
                            outgoingInitDelay);
                    SharedPrefs.put(getApplicationContext(),
                            "pref_incoming_delay_time",
                            incomingInitDelay);
                    dialogInterface.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's default key
                // handling still runs after the delays are restored.
                return false;
            }
        });

        alertDialog.show();
    }
}
