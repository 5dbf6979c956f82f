/*
 * Settings screen for the call recorder. Each row is a shared row layout filled in initViews, and
 * each choice is written to PreferenceStore. Format, speaker, storage path and call delays are
 * also pushed straight into the call module obtained from RecorderManager. onCreate builds the
 * views before registering on the default EventBus, onResume re-reads values that may have changed
 * while away, and onDestroy unregisters. Row taps go through the one onClick switch, and
 * permission results for codes 100 (recording set) and 101 (contacts) return through
 * PermissionHelper. Several premium features are forced off and send users to the subscription
 * screen when interstitial ads are not allowed and isPremiumLocked holds.
 */
package call.recorder.callrecorder.modules.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.audio.format.FileFormat;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.commons.materialdialogs.MaterialDialog;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.applock.ApplockCreatePasswordActivity;
import call.recorder.callrecorder.modules.audiolist.InvalidDurationAdapter;
import call.recorder.callrecorder.modules.event.RefreshUIEvent;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.util.AccessibilityUtils;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App Settings
 */
public class SettingsActivity extends PermissionActivity implements View.OnClickListener, PermissionHelper.PermissionResultCallback {
    /**
     * Format names shown in the list dialog. The tapped position is stored as pref_selected_format
     * and used as the preselected item next time, so this order must stay stable. The texts must
     * also match the names showListDialog compares against and the names FileFormat.getFormatId
     * receives.
     */
    private String[] formatOptions = {"AMR", "WAV", "AAC", "MP3"};
    /**
     * Record-source choices. The tapped position is stored as callnumber_source and the text as
     * pref_record_category_key, whose default in onResume is the first entry here. Each string
     * must equal one that showListDialog tests, otherwise a tap only closes the dialog without
     * saving.
     */
    private String[] recordSourceOptions = {"Record all", "Only contacts", "Ignore contacts", "Special list"};

    /**
     * Description text of the format row, written by initViews, saveFormat and onResume.
     */
    private TextView formatText;// select record format
    private TextView recordSourceText;// record source category
    /**
     * Bound in initViews even when the storage row is hidden, so refreshStoragePath and the reset
     * dialog can always write to it.
     */
    private TextView storagePathText;//the storage path of audio file
    private TextView resetPathText;//the original position of audio storage path
    /**
     * App lock switch. Its listener writes the lock preferences, and setLockedUi sets its checked
     * state.
     */
    private SwitchCompat lockSwitch; // the switch of lock
    /**
     * The password and email rows are shown only while the lock is on and the premium gate is not
     * active; see setLockedUi.
     */
    private RelativeLayout passwordLayout; //the layout of change lock password
    private RelativeLayout emailLayout;//the layout of change lock account
    /**
     * Description of the invalid-file row, updated through updateInvalidDuration, including from
     * RefreshUIEvent.
     */
    private TextView invalidFileText;

    private TextView accessibilityText; // 开启无障碍服务
    /**
     * Hidden and shown together with the password and email rows in setLockedUi, not with the
     * accessibility link above.
     */
    private View accessibilityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // 初始化Actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in toolbar title is cleared; the visible title comes from the toolbar_title
        // view instead.
        toolbar.setTitle("");
        TextView toolbarTitle = ((TextView) findViewById(R.id.toolbar_title));
        toolbarTitle.setText(R.string.setting_name);
        setSupportActionBar(toolbar);

        //add back event to go back activity
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply finishes the screen. Every setting on this screen is saved at the
                // moment it changes, so there is nothing pending to commit.
                finish();
            }
        });

        // initViews runs before registration so the views exist when onRefreshUIEvent first runs.
        // The single registration is undone in onDestroy.
        initViews();
        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStoragePath();
        // The strategy screen may have forced the format back to AMR.
        formatText.setText((String) PreferenceStore.getValue(getApplicationContext(), "pref_format_str_key", "AMR"));
        // When interstitial ads are not allowed and isPremiumLocked holds, the stored lock flag is
        // cleared before it is read, so such users always see the lock off. initViews does the
        // same for the shake flag.
        if (!AdConfig.isInterstitialAdAllowed(this)) {
            if (DurationFormatter.isPremiumLocked(this)) {
                PreferenceStore.putValue(getApplicationContext(), "is_lock_app", false);
            }
        }
        boolean isLocked = (boolean) PreferenceStore.getValue(getApplicationContext(), "is_lock_app", false);
        // setLockedUi also calls lockSwitch.setChecked. A CompoundButton fires its listener only
        // when the checked state actually changes, for example from the initial unchecked state to
        // a stored true on the first resume.
        setLockedUi(isLocked);
        // The record row's text is set only here, not in initViews, so it shows the stored
        // category after every return to this screen.
        String currentRecordCategory = (String) PreferenceStore.getValue(getApplicationContext(), "pref_record_category_key", "Record all");
        recordSourceText.setText(currentRecordCategory);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onCreate. Without it the default bus would keep
        // referencing this activity after it is destroyed.
        unregisterEventBus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //返回的是开启无障碍服务的反馈
        if (requestCode == 1) {
            // Code 1 is the one openAccessibilitySettings passes. The result code is ignored; the
            // service state is queried directly, and the event is logged only if
            // CallAccessibilityService is now enabled.
            boolean hasCallAccessibility = AccessibilityUtils.isAccessibilityServiceEnabled(getApplicationContext(), CallAccessibilityService.class.getName());
            if (hasCallAccessibility) {
                AnalyticsLogger.logEvent(getApplicationContext(), "go_Accessibility_get");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // forward results to the permission helper
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 100 covers both the storage-only set and the core set requested from the storage
        // sheet. Grants may be partial, so each group's current state is checked separately, and
        // every group already held is logged, not only the ones in perms.
        if (requestCode == 100) { //Request Record Permission Granted
            if (PermissionHelper.hasAllRequiredPermissions(getApplicationContext())) {
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_record_got");
            }
            if (PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.RECORD_AUDIO")) {
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_mic_got");
            }
            if (PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_storage_got");
            }
            if (PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.phonePermissions)) {
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_phone_got");
            }
        }

        // Contacts granted under code 101, which only the record row requests: the record-source
        // list opens at once, just as it would have if the permission had already been held when
        // the row was tapped.
        if (requestCode == 101) { //Request Contacts Permission Granted
            String listTitle = getResources().getString(R.string.recorder_call_fromsource_select);
            int listSelectedIndex = (int) PreferenceStore.getValue(getApplicationContext(), "callnumber_source", 0);
            showListDialog(listTitle, recordSourceOptions, listSelectedIndex);

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 100) {//Request Record Permission Denied
            // A permanent denial is remembered in pref_record_key under acr_new_pref, and the
            // denied-permission dialog is shown right away. The grant button in
            // showStoragePermissionDialog reads that flag later.
            if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_record_key", true);
                PermissionHelper.showPermissionDeniedDialog(this, getString(R.string.request_permission_record_denied));
                AnalyticsLogger.logEvent(getApplicationContext(), "launch_setting_page_record");
            }
            //statistic denied record permission.
            AnalyticsLogger.logEvent(getApplicationContext(), "permission_record_refuse");
            ToastHelper.getInstance(this).show(getString(R.string.request_permission_record_refuse));
            // The refusal event and toast above fire for any denial, permanent or not. After that,
            // each group that is still missing is logged on its own.
            if (!PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.RECORD_AUDIO")) {
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_mic_refuse");
            }
            if (!PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_storage_refuse");
            }
            if (!PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.phonePermissions)) {
                AnalyticsLogger.logEvent(getApplicationContext(), "permission_phone_refuse");
            }
        } else if (requestCode == 101) {
            // For contacts, a permanent denial only sets pref_contact_key. The next tap on the
            // record row then shows the denied dialog instead of requesting again.
            if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_contact_key", true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every view that registered this activity as its click listener in
        // initViews. Ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.format_layout: {
                // Select the format of recording
                String listTitle = getResources().getString(R.string.audio_format);
                // The stored index preselects the current format. When nothing is stored it is 0,
                // which is AMR in formatOptions.
                int listSelectedIndex = (int) PreferenceStore.getValue(getApplicationContext(), "pref_selected_format", 0);
                showListDialog(listTitle, formatOptions, listSelectedIndex);
                break;
            }
            case R.id.record_layout: {
                //Select the contact category
                String listTitle = getResources().getString(R.string.recorder_call_fromsource_select);
                int listSelectedIndex = (int) PreferenceStore.getValue(getApplicationContext(), "callnumber_source", 0);
                // Without contacts permission the list is not shown. Instead the user gets either
                // the denied dialog, after a permanent denial, or a request with code 101, whose
                // grant opens the list in onPermissionsGranted.
                boolean isHaveContactsPermissions = PermissionHelper.hasPermissions(SettingsActivity.this, "android.permission.READ_CONTACTS");

                if (!isHaveContactsPermissions) {
                    boolean isShowUserDenied = (boolean) PreferenceStore.getValue(getApplicationContext(), "acr_new_pref", "pref_contact_key", false);
                    if (isShowUserDenied) {
                        PermissionHelper.showPermissionDeniedDialog(SettingsActivity.this, getString(R.string.request_permission_contacts_identify_dialog_denied));
                    } else {
                        PermissionHelper.requestPermissions(SettingsActivity.this, 101, PermissionHelper.contactsPermissions);
                    }
                } else {
                    showListDialog(listTitle, recordSourceOptions, listSelectedIndex);
                }
                break;
            }
            case R.id.excluded_layout: {
                Intent excludeActivityIntent = new Intent(SettingsActivity.this, ExcludedCallNumberActivity.class);
                startActivity(excludeActivityIntent);
                break;
            }

            case R.id.strategy_layout:
                Intent strategy = new Intent(SettingsActivity.this, RecordStrategyActivity.class);
                startActivity(strategy);
                break;


            case R.id.demonstration_layout: {
                showDelayDialog();
                break;
            }

            case R.id.storage_layout: {
                boolean isHaveAllPermission;
                // Merge users need only the storage permissions to browse folders, while everyone
                // else needs the full required set. If any permission is missing, the permission
                // sheet is shown instead of the folder picker.
                if (DurationFormatter.isMergeUser(getApplicationContext())) {
                    isHaveAllPermission = PermissionHelper.hasPermissions(getApplicationContext(), PermissionHelper.storagePermissions);
                } else {
                    isHaveAllPermission = PermissionHelper.hasAllRequiredPermissions(getApplicationContext());
                }

                if (!isHaveAllPermission) {
                    showStoragePermissionDialog();
                } else {
                    Intent intent = new Intent(SettingsActivity.this, FileManagerSDActivity.class);
                    startActivity(intent);
                }
                break;
            }

            case R.id.reset_layout: {
                showResetPathDialog();
                break;
            }
            case R.id.password_layout:
                openPasswordReset();
                break;
            case R.id.email_layout:
                showEmailDialog();
                break;
            case R.id.special_layout: {
                Intent speciallistActivityIntent = new Intent(SettingsActivity.this, SpeciallistActivity.class);
                startActivity(speciallistActivityIntent);
                break;
            }
            case R.id.invalid_file_layout:
                showInvalidDurationDialog();
                break;

            //去开启无障碍服务
            case R.id.tv_accessibility:
                // The event is logged after the start attempt even when no settings screen opened,
                // because openAccessibilitySettings swallows the failure.
                openAccessibilitySettings();
                AnalyticsLogger.logEvent(getApplicationContext(), "go_Accessibility_click");
                break;

            // 跳转到订阅管理页面
            case R.id.manage_sub_layout:
                // Called with this activity as the context, so the helper adds no new-task flag.
                openSubscriptionManage(this);
                AnalyticsLogger.logEvent(getApplicationContext(), "manage_subscription_click");
                break;
            default:
                break;
        }
    }

    /**
     * Each row is an included layout with the same child ids (tv_title, tv_des, setting_switch,
     * setting_more), so every lookup is scoped to its own row view. A lookup on the activity would
     * find only the first matching row's children. Switch rows load their stored value before a
     * listener is attached, so setting the initial state neither writes back nor logs.
     */
    private void initViews() {
        // shake
        final RelativeLayout shakeLayout = (RelativeLayout) findViewById(R.id.shake_layout);
        TextView title = (TextView) shakeLayout.findViewById(R.id.tv_title);
        TextView subtitle = (TextView) shakeLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.shake_switch));
        subtitle.setText(getString(R.string.shake_detail));
        final SwitchCompat shakeSwitch = (SwitchCompat) shakeLayout.findViewById(R.id.setting_switch);

        // Shake is forced off in storage for premium-gated users before the switch below reads it.
        if (!AdConfig.isInterstitialAdAllowed(this)) {
            if (DurationFormatter.isPremiumLocked(this)) {
                PreferenceStore.putValue(getApplicationContext(), "is_enable_shake", false);
            }
        }

        //init the status of shake button
        boolean isShaked = (boolean) PreferenceStore.getValue(getApplicationContext(), "is_enable_shake", false);
        shakeSwitch.setChecked(isShaked);
        shakeSwitch.setVisibility(View.VISIBLE);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                //检查是否已经订阅，是否显示广告
                if (!AdConfig.isInterstitialAdAllowed(SettingsActivity.this)) {
                    if (DurationFormatter.isPremiumLocked(SettingsActivity.this)) {
                        AnalyticsLogger.logEvent(SettingsActivity.this, "sub_shake_show");
                        Intent intent = new Intent(SettingsActivity.this, SubscriptionAdsActivity.class);
                        startActivity(intent);
                        // Gated users have the toggle undone after the subscription screen opens.
                        // The listener is detached while the switch is reset to the stored value,
                        // then reattached as this (the anonymous listener itself), so the reset
                        // does not re-enter this method or overwrite the preference.
                        boolean isShaked = (boolean) PreferenceStore.getValue(getApplicationContext(), "is_enable_shake", false);
                        shakeSwitch.setOnCheckedChangeListener(null);
                        shakeSwitch.setChecked(isShaked);
                        shakeSwitch.setOnCheckedChangeListener(this);
                        return;
                    }
                }

                // For everyone else only the preference is written; no recorder object is told
                // here.
                PreferenceStore.putValue(getApplicationContext(), "is_enable_shake", isCheck);
            }

        });

        // format
        RelativeLayout formatLayout = (RelativeLayout) findViewById(R.id.format_layout);
        formatLayout.setOnClickListener(this);
        // The arrow marker is shown on rows that open a dialog or screen, whereas switch rows show
        // setting_switch.
        formatLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);

        title = (TextView) formatLayout.findViewById(R.id.tv_title);
        formatText = (TextView) formatLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.audio_format));
        // Shows the stored format name with AMR as the default; onResume sets it again each time.
        String currentFormatStr = (String) PreferenceStore.getValue(getApplicationContext(), "pref_format_str_key", "AMR");
        formatText.setText(currentFormatStr);

        // Saved Audio File Path
        RelativeLayout saveAudioFilePathLayout = (RelativeLayout) findViewById(R.id.storage_layout);
        saveAudioFilePathLayout.setOnClickListener(this);
        title = (TextView) saveAudioFilePathLayout.findViewById(R.id.tv_title);
        storagePathText = (TextView) saveAudioFilePathLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.recording_path));
        // When isStorageSettingHidden holds, both the section title and the row are removed. The
        // row is still wired, but a gone view receives no taps.
        if (DurationFormatter.isStorageSettingHidden()) {
            findViewById(R.id.storage_title_tv).setVisibility(View.GONE);
            saveAudioFilePathLayout.setVisibility(View.GONE);
        }

        //Reset the original record path
        RelativeLayout resetPathLayout = (RelativeLayout) findViewById(R.id.reset_layout);
        resetPathLayout.setOnClickListener(this);
        title = (TextView) resetPathLayout.findViewById(R.id.tv_title);
        resetPathText = (TextView) resetPathLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.reset_file_path_title));
        resetPathText.setText(getString(R.string.reset_file_path_content));

        // Record Subject
        RelativeLayout recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        title = (TextView) recordLayout.findViewById(R.id.tv_title);
        // Left empty here; onResume fills it from pref_record_category_key.
        recordSourceText = (TextView) recordLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.recorder_call_fromsource_select));

        // Do not record certain numbers  Manage the Excluded Number List.
        RelativeLayout excluded_layout = (RelativeLayout) findViewById(R.id.excluded_layout);
        excluded_layout.setOnClickListener(this);
        title = (TextView) excluded_layout.findViewById(R.id.tv_title);
        TextView subTitle = (TextView) excluded_layout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.recorder_call_fromsource_excluded_number));
        subTitle.setText(getString(R.string.recorder_call_fromsource_excluded_detail));

        // Special Recording List
        RelativeLayout specialLayout = (RelativeLayout) findViewById(R.id.special_layout);
        specialLayout.setOnClickListener(this);
        title = (TextView) specialLayout.findViewById(R.id.tv_title);
        subTitle = (TextView) specialLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.special_list_title));
        subTitle.setText(getString(R.string.special_list_des));

        //录音策略
        RelativeLayout recordStartegy = (RelativeLayout) findViewById(R.id.strategy_layout);
        recordStartegy.setOnClickListener(this);
        recordStartegy.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        title = (TextView) recordStartegy.findViewById(R.id.tv_title);
        subTitle = (TextView) recordStartegy.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.strategy_title));
        subTitle.setText(getResources().getString(R.string.strategy_des));

        // add music library
        RelativeLayout musicLibraryLayout = (RelativeLayout) findViewById(R.id.musiclibrary_layout);
        title = (TextView) musicLibraryLayout.findViewById(R.id.tv_title);
        subTitle = (TextView) musicLibraryLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.library_title));
        subTitle.setText(getString(R.string.library_summary));
        final SwitchCompat musicLibrarySwitch = (SwitchCompat) musicLibraryLayout.findViewById(R.id.setting_switch);
        musicLibrarySwitch.setChecked((boolean) PreferenceStore.getValue(getApplicationContext(), "is_add_music_library", false));
        musicLibrarySwitch.setVisibility(View.VISIBLE);
        musicLibrarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                PreferenceStore.putValue(getApplicationContext(), "is_add_music_library", isCheck);
            }
        });

        // Lock
        RelativeLayout lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
        title = (TextView) lockLayout.findViewById(R.id.tv_title);
        subTitle = (TextView) lockLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.set_app_lock_password_title));
        subTitle.setText(getString(R.string.set_app_lock_password_summary));

        // The checked state is not set here. setLockedUi, called from onResume, sets it, and that
        // also runs the listener below once if the stored value is true.
        lockSwitch = (SwitchCompat) lockLayout.findViewById(R.id.setting_switch);
        lockSwitch.setVisibility(View.VISIBLE);

        //set the status of lock switch
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                Log.d("AppSettings", "app lock switch isCheck = " + isCheck);

                // Gated users get the same revert pattern as the shake switch. The subscription
                // screen opens, then the switch is reset to the stored lock flag with the listener
                // detached.
                if (!AdConfig.isInterstitialAdAllowed(SettingsActivity.this)) {
                    if (DurationFormatter.isPremiumLocked(SettingsActivity.this)) {
                        AnalyticsLogger.logEvent(SettingsActivity.this, "sub_lock_show");
                        Intent intent = new Intent(SettingsActivity.this, SubscriptionAdsActivity.class);
                        startActivity(intent);
                        boolean isLockApp = (Boolean) PreferenceStore.getValue(getApplicationContext(), "is_lock_app", false);
                        lockSwitch.setOnCheckedChangeListener(null);
                        lockSwitch.setChecked(isLockApp);
                        lockSwitch.setOnCheckedChangeListener(this);
                        return;
                    }
                }
                // When turning on, the flag is saved and password setup opens only if no password
                // is stored; with one already stored, nothing is written and only the dependent
                // rows appear. When turning off, the flag, password and recovery email are all
                // removed, so a later enable starts from password creation.
                String passwordStr = (String) PreferenceStore.getValue(getApplicationContext(), "password", "");
                if (isCheck) {
                    if (TextUtils.isEmpty(passwordStr)) {
                        PreferenceStore.putValue(getApplicationContext(), "is_lock_app", isCheck);
                        Intent intent = new Intent();
                        intent.setClass(SettingsActivity.this, ApplockCreatePasswordActivity.class);
                        startActivity(intent);
                        AnalyticsLogger.logEvent(getApplicationContext(), "setting_app_lock_on");
                    }
                } else {
                    PreferenceStore.removeValue(getApplicationContext(), "is_lock_app");
                    PreferenceStore.removeValue(getApplicationContext(), "password");
                    PreferenceStore.removeValue(getApplicationContext(), "email_account_name");
                }
                // setLockedUi calls setChecked with this same value, which does not fire this
                // listener again.
                setLockedUi(isCheck);

            }
        });

        // Password Reset
        passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        title = (TextView) passwordLayout.findViewById(R.id.tv_title);
        subTitle = (TextView) passwordLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.app_lock_change_password));
        subTitle.setText(getString(R.string.app_lock_change_password_summary));

        // Email Reset
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailLayout.setOnClickListener(this);
        title = (TextView) emailLayout.findViewById(R.id.tv_title);
        subTitle = (TextView) emailLayout.findViewById(R.id.tv_des);
        title.setText(getString(R.string.app_lock_change_email));
        subTitle.setText(getString(R.string.app_lock_change_email_summary));

        // Speaker Switch button
        RelativeLayout speakerLayout = (RelativeLayout) findViewById(R.id.speaker_layout);
        final SwitchCompat switchCompat = (SwitchCompat) speakerLayout.findViewById(R.id.setting_switch);
        TextView tvSubject = (TextView) speakerLayout.findViewById(R.id.tv_title);
        TextView tvTip = (TextView) speakerLayout.findViewById(R.id.tv_des);
        tvSubject.setText(getString(R.string.speaker_title));
        tvTip.setText(getString(R.string.speaker_des));
        switchCompat.setVisibility(View.VISIBLE);
        // Only the stored value is shown at load. The call module is told only when the switch
        // changes, not here.
        boolean isOpenSpeaker = (boolean) PreferenceStore.getValue(getApplicationContext(), "pref_open_speaker", false);
        switchCompat.setChecked(isOpenSpeaker);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                PreferenceStore.putValue(getApplicationContext(), "pref_open_speaker", isCheck);
                // Besides the stored preference, the live call module is updated at once.
                RecorderManager.getInstance(getApplicationContext()).getCallModule().setSpeakerOn(isCheck);

                //statistic enable speaker
                if (isCheck) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "enable_speaker");
                }
            }
        });

        // Premium call result switch
        RelativeLayout premCallResultLayout = (RelativeLayout) findViewById(R.id.prem_call_result_layout);
        final SwitchCompat premCallResultSwitch = (SwitchCompat) premCallResultLayout.findViewById(R.id.setting_switch);
        TextView tvSubject1 = (TextView) premCallResultLayout.findViewById(R.id.tv_title);
        TextView tvTip1 = (TextView) premCallResultLayout.findViewById(R.id.tv_des);
        tvSubject1.setText(getString(R.string.text_prem_call_result_setting_title));
        tvTip1.setText(getString(R.string.text_prem_call_result_setting_subtitle));
        // The row appears only when native or splash ads are allowed. The switch defaults to on
        // when nothing is stored, and its listener runs even while the row is gone.
        if (AdConfig.isNativeAdAllowed(this) || AdConfig.isSplashAdAllowed(this)) {
            premCallResultLayout.setVisibility(View.VISIBLE);
            premCallResultSwitch.setVisibility(View.VISIBLE);
        } else {
            premCallResultLayout.setVisibility(View.GONE);
        }
        boolean isShowCallResult = (boolean) PreferenceStore.getValue(getApplicationContext(), "is_show_prem_call_result", true);
        premCallResultSwitch.setChecked(isShowCallResult);
        premCallResultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                PreferenceStore.putValue(getApplicationContext(), "is_show_prem_call_result", isCheck);

                if (isCheck) {
                    AnalyticsLogger.logEvent(SettingsActivity.this, "enable_callassis_sub_show");
                } else {
                    AnalyticsLogger.logEvent(SettingsActivity.this, "disable_callassis_sub_show");
                }
            }
        });

        //演示模式
        RelativeLayout demonstrationLayout = (RelativeLayout) findViewById(R.id.demonstration_layout);
        demonstrationLayout.setVisibility(View.GONE);
        demonstrationLayout.setOnClickListener(this);
        demonstrationLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);

        title = (TextView) demonstrationLayout.findViewById(R.id.tv_title);
        subTitle = (TextView) demonstrationLayout.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.demonstration_title));
        subTitle.setText(getResources().getString(R.string.demonstration_des));

        RelativeLayout invalidFileLayout = (RelativeLayout) findViewById(R.id.invalid_file_layout);
        invalidFileLayout.setOnClickListener(this);
        invalidFileLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        title = (TextView) invalidFileLayout.findViewById(R.id.tv_title);
        invalidFileText = (TextView) invalidFileLayout.findViewById(R.id.tv_des);
        title.setText(getResources().getString(R.string.st_invalid_item_title));
        // Shows the stored invalid-record duration, default 0. Later changes reach this row
        // through onRefreshUIEvent.
        int invalidDuration = (int) PreferenceStore.getValue(getApplicationContext(), "pref_invalid_record_duration", 0);
        updateInvalidDuration(invalidDuration);

        View manageSubView = findViewById(R.id.ll_manage_sub);
        // Shown only when isAdAlwaysAllowed holds. The click listener goes on manage_sub_layout
        // inside the section, not on ll_manage_sub itself.
        if (AdConfig.isAdAlwaysAllowed(this)) {
            manageSubView.setVisibility(View.VISIBLE);
            TextView mTvTitle = manageSubView.findViewById(R.id.tv_title);
            mTvTitle.setText(getResources().getString(R.string.manage_subscription));
            // click for open
            findViewById(R.id.manage_sub_layout).setOnClickListener(this);
        } else {
            manageSubView.setVisibility(View.GONE);
        }

        //开启无障碍服务
        accessibilityText = findViewById(R.id.tv_accessibility);
        accessibilityText.setOnClickListener(this);
        accessibilityView = findViewById(R.id.view_accessibility);
        View view = findViewById(R.id.ll_auto);
        View view2 = findViewById(R.id.ll_auto_filter);
        // Merge users have the ll_auto and ll_auto_filter sections and the accessibility link
        // hidden; everyone else sees them. accessibilityView is separate and follows the lock
        // state in setLockedUi.
        if (DurationFormatter.isMergeUser(getApplicationContext())) {
            view.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            accessibilityText.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            accessibilityText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * refresh audio file save path
     */
    private void refreshStoragePath() {
        // Falls back to callRecorderDir when no path has been stored. It runs on each resume, so
        // a path changed on another screen is shown on return.
        String recordAudioFilePath = (String) PreferenceStore.getValue(getApplicationContext(), "save_audio_file_path", StoragePaths.callRecorderDir);
        storagePathText.setText(recordAudioFilePath);
    }

    /**
     * Set the ui of lock
     */
    private void setLockedUi(boolean isOpen) {

        // Gated users have the dependent rows hidden, and the method returns before touching
        // lockSwitch, so the switch keeps whatever state it had.
        if (!AdConfig.isInterstitialAdAllowed(this)) {
            if (DurationFormatter.isPremiumLocked(this)) {
                passwordLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                accessibilityView.setVisibility(View.GONE);
                return;
            }
        }

        // Otherwise the password, email and accessibility rows follow isOpen, and the switch is
        // synced last. Calling setChecked with its current value fires no listener.
        if (isOpen) {
            passwordLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            accessibilityView.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            accessibilityView.setVisibility(View.GONE);
        }
        lockSwitch.setChecked(isOpen);
    }

    //show dialog of reset the original
    private void showResetPathDialog() {
        LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
        View v = inflater.inflate(R.layout.reset_path_confirm_dialog, null);
        TextView confirmOk = (TextView) v.findViewById(R.id.ok);
        TextView confirmCancel = (TextView) v.findViewById(R.id.cancel);
        final AlertDialog resetPathDialog = new AlertDialog.Builder(SettingsActivity.this).setView(v).create();
        resetPathDialog.show();
        confirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPathDialog.dismiss();
            }
        });
        // The steps run in order. First the stored path and its label are reset, then the
        // directory from getSavedAudioDir is created if absent, then the call module gets the new
        // output directory and log file. Dismiss sits inside the try, so if any step throws, the
        // trace is printed, the dialog stays open, and the preference is already rewritten.
        confirmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // reset the path of audio file
                    PreferenceStore.putValue(getApplicationContext(), "save_audio_file_path", StoragePaths.callRecorderDir);
                    storagePathText.setText(StoragePaths.callRecorderDir);

                    // create the storage dir of record audiofile if not exist
                    File saveAudioFileDir = new File(StoragePaths.getSavedAudioDir(getApplicationContext()));
                    if (!saveAudioFileDir.exists()) {
                        saveAudioFileDir.mkdirs();
                    }

                    //set audiofile path to callrecorder module
                    RecorderManager.getInstance(getApplicationContext()).getCallModule().setOutputDir(saveAudioFileDir);
                    RecorderManager.getInstance(getApplicationContext()).getCallModule().setCallRecordLogFile(new File(StoragePaths.getCallRecordLogPath(getApplicationContext())));


                    resetPathDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * open the password reset activity
     */
    private void openPasswordReset() {
        // Opens the same screen as the lock toggle, but with is_reset_password set to true.
        Intent intent = new Intent();
        intent.setClass(SettingsActivity.this, ApplockCreatePasswordActivity.class);
        intent.putExtra("is_reset_password", true);
        startActivity(intent);
    }

    private void showEmailDialog() {
        LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
        View v = inflater.inflate(R.layout.reset_email_account_dialog, null);
        final EditText inputEmailAccount = (EditText) v.findViewById(R.id.enter_email_account);
        TextView confirmOk = (TextView) v.findViewById(R.id.ok);
        TextView confirmCancel = (TextView) v.findViewById(R.id.cancel);
        String account = (String) PreferenceStore.getValue(getApplicationContext(), "email_account_name", "");
        // The current account appears only as a hint, so the field starts empty and must be filled
        // before it can be saved.
        inputEmailAccount.setHint(account);
        final AlertDialog resetAccountDialog = new AlertDialog.Builder(SettingsActivity.this).setView(v).create();
        // Outside taps do not close it. Cancel, Back or a successful save do, while an empty
        // submit shows a toast and leaves it open.
        resetAccountDialog.setCanceledOnTouchOutside(false);
        confirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAccountDialog.dismiss();
            }
        });
        confirmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newEmail = inputEmailAccount.getText().toString();
                if (TextUtils.isEmpty(newEmail)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                } else {
                    PreferenceStore.putValue(getApplicationContext(), "email_account_name", newEmail);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.setting_change_password_success_tips), Toast.LENGTH_SHORT).show();
                    AnalyticsLogger.logEvent(getApplicationContext(), "setting_mailbox_changed");
                    resetAccountDialog.dismiss();
                }
            }
        });
        resetAccountDialog.show();
    }

    /**
     * 单选列表对话框（录音格式或录音来源）
     */
    private void showListDialog(String listTitle, final String[] listOptions, final int listSelectedIndex) {
        // One single-choice dialog serves both lists. A tap saves immediately and dismisses, and
        // the handler tells the lists apart by the item text, not by which row opened the dialog.
        // The OK button only closes, and Back or an outside tap cannot cancel the dialog.
        new MaterialDialog.Builder(SettingsActivity.this)
                .title(listTitle)
                .titleColor(R.color.text_color_main)
                .items(listOptions)
                .singleChoiceItems(listSelectedIndex, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, String text) {
                        Log.d("AppSettings", "which = " + which + "   text = " + text);
                        // Example: tapping WAV gives which = 1 and calls saveFormat(1, "WAV").
                        // Tapping Special list gives which = 3 and calls saveRecordSource(3,
                        // "Special list").
                        if (TextUtils.equals(text, "AMR")
                                || TextUtils.equals(text, "AAC")
                                || TextUtils.equals(text, "WAV")
                                || TextUtils.equals(text, "MP3")) {
                            saveFormat(which, text);
                        } else if (TextUtils.equals(text, "Record all")
                                || TextUtils.equals(text, "Only contacts")
                                || TextUtils.equals(text, "Ignore contacts")
                                || TextUtils.equals(text, "Special list")) {
                            saveRecordSource(which, text);
                        }
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.ok)
                .positiveColor(R.color.primary_color)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Only a positive button is configured, so onNegative has no visible button to
                    // trigger it.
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
                .canceledOnTouchOutside(false)
                .build().show();
    }

    /**
     * 存下选中的文件格式
     */
    private void saveFormat(int which, String text) {
        // Three values are kept in step: the list index for preselection, the numeric id from
        // FileFormat.getFormatId for recording, and the text for display. For example, MP3 stores
        // index 3, its format id and "MP3".
        PreferenceStore.putValue(getApplicationContext(), "pref_selected_format", which);
        int selectedFormat = FileFormat.getFormatId(text);
        PreferenceStore.putValue(getApplicationContext(), "pref_current_audio_file_format", selectedFormat);
        PreferenceStore.putValue(getApplicationContext(), "pref_format_str_key", text);
        formatText.setText(text);
        // The live call module switches format immediately. The analytics name is built from the
        // text, for example af_recorded_MP3.
        RecorderManager.getInstance(getApplicationContext()).getCallModule().setAudioFileFormat(selectedFormat);

        //statistic changed format
        AnalyticsLogger.logEvent(getApplicationContext(), "af_recorded_" + text);
    }

    /**
     * 存下选中的录音来源
     */
    private void saveRecordSource(int which, String text) {
        // Special list is refused while RecordDao reports no special contacts. A toast is shown
        // and nothing is stored, so the previous source stays, and showListDialog still dismisses
        // the dialog afterwards.
        if (RecordDao.isSpecialContactsEmpty(getApplicationContext()) && TextUtils.equals(text, "Special list")) {
            Toast.makeText(getApplicationContext(), getString(R.string.special_list_empty_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        // Index and text are stored together: the index preselects the next dialog, and the text
        // is what onResume shows.
        PreferenceStore.putValue(getApplicationContext(), "callnumber_source", which);
        PreferenceStore.putValue(getApplicationContext(), "pref_record_category_key", text);
        recordSourceText.setText(text);
    }


    /**
     * 修改呼出/呼入延迟设置
     */
    private void showDelayDialog() {
        // The opening values, 1 second each when unset, are captured as finals so Cancel and Back
        // can restore them after any number of taps.
        final int outgoingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_outgoing_delay_time", 1);
        final int incomingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_incoming_delay_time", 1);
        View contentView = View.inflate(getApplicationContext(), R.layout.demonstration, null);
        RelativeLayout outgoingDelayLayout = (RelativeLayout) contentView.findViewById(R.id.outgoing_delay);
        RelativeLayout incomingDelayLayout = (RelativeLayout) contentView.findViewById(R.id.incoming_delay);

        // Outgoing
        final ImageView outgoingReduce = (ImageView) outgoingDelayLayout.findViewById(R.id.iv_delete_delay);
        ImageView outgoingIncrease = (ImageView) outgoingDelayLayout.findViewById(R.id.iv_add_delay);
        final TextView outgoingTip = (TextView) outgoingDelayLayout.findViewById(R.id.tv_tip);
        outgoingTip.setText(getResources().getString(R.string.demonstration_outgoing));
        final TextView outgoingDelayTime = (TextView) outgoingDelayLayout.findViewById(R.id.tv_delay_time);

        // Incoming
        final ImageView incomingReduce = (ImageView) incomingDelayLayout.findViewById(R.id.iv_delete_delay);
        ImageView incomingIncrease = (ImageView) incomingDelayLayout.findViewById(R.id.iv_add_delay);
        final TextView incomingTip = (TextView) incomingDelayLayout.findViewById(R.id.tv_tip);
        incomingTip.setText(getResources().getString(R.string.demonstration_incoming));
        final TextView incomingDelayTime = (TextView) incomingDelayLayout.findViewById(R.id.tv_delay_time);

        outgoingDelayTime.setText(outgoingDelay + "s");
        incomingDelayTime.setText(incomingDelay + "s");
        final AlertDialog delayDialog = new AlertDialog.Builder(SettingsActivity.this).setView(contentView).create();
        delayDialog.setCanceledOnTouchOutside(false);
        // Each tap reads the stored value, moves it by one within 0 to 15, and writes it back at
        // once, so storage always holds the value on screen. Example: starting from 1, two taps on
        // reduce give 0s, then stop at the guard.
        outgoingReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int outgoingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_outgoing_delay_time", 1);
                if (outgoingDelay <= 0) {
                    return;
                }
                outgoingDelay--;
                outgoingDelayTime.setText(outgoingDelay + "s");
                PreferenceStore.putValue(getApplicationContext(), "pref_outgoing_delay_time", outgoingDelay);
            }
        });

        // Upper bound 15. From 14 one tap gives 15s, and further taps return without change.
        outgoingIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int outgoingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_outgoing_delay_time", 1);
                if (outgoingDelay >= 15) {
                    return;
                }
                outgoingDelay++;
                outgoingDelayTime.setText(outgoingDelay + "s");
                PreferenceStore.putValue(getApplicationContext(), "pref_outgoing_delay_time", outgoingDelay);
            }
        });

        // Same bounds and write-through as the outgoing pair, on pref_incoming_delay_time.
        incomingReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int incomingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_incoming_delay_time", 1);
                if (incomingDelay <= 0) {
                    return;
                }
                incomingDelay--;
                incomingDelayTime.setText(incomingDelay + "s");
                PreferenceStore.putValue(getApplicationContext(), "pref_incoming_delay_time", incomingDelay);
            }
        });

        incomingIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int incomingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_incoming_delay_time", 1);
                if (incomingDelay >= 15) {
                    return;
                }
                incomingDelay++;
                incomingDelayTime.setText(incomingDelay + "s");
                PreferenceStore.putValue(getApplicationContext(), "pref_incoming_delay_time", incomingDelay);
            }
        });

        // 取消修改
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            // Cancel writes back the opening values captured above, undoing all taps, and leaves
            // the call module untouched.
            @Override
            public void onClick(View view) {
                // reset the value
                PreferenceStore.putValue(getApplicationContext(), "pref_outgoing_delay_time", outgoingDelay);
                PreferenceStore.putValue(getApplicationContext(), "pref_incoming_delay_time", incomingDelay);
                delayDialog.dismiss();
            }
        });

        // 确定修改
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            // OK is the only path that pushes the delays into the call module. Storage already
            // matches the screen, so the values are re-read, falling back to the opening values,
            // then applied, and each is logged with its number in the event name, for example
            // outging_delay_3.
            @Override
            public void onClick(View view) {

                // update output and input settings
                int newOutgoingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_outgoing_delay_time", outgoingDelay);
                int newIncomingDelay = (int) PreferenceStore.getValue(getApplicationContext(), "pref_incoming_delay_time", incomingDelay);
                RecorderManager.getInstance(getApplicationContext()).getCallModule().setOutgoingDelay(newOutgoingDelay);
                RecorderManager.getInstance(getApplicationContext()).getCallModule().setIncomingDelay(newIncomingDelay);

                AnalyticsLogger.logEvent(getApplicationContext(), "outging_delay_" + newOutgoingDelay);
                AnalyticsLogger.logEvent(getApplicationContext(), "incoming_delay_" + newIncomingDelay);
                delayDialog.dismiss();
            }
        });

        //dialog 关闭 按返回键 重置原值
        delayDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back restores the opening values and dismisses. Only the key code is checked, so
                // this runs for both the down and up events, and returning false lets the dialog's
                // normal handling continue.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PreferenceStore.putValue(getApplicationContext(), "pref_outgoing_delay_time", outgoingDelay);
                    PreferenceStore.putValue(getApplicationContext(), "pref_incoming_delay_time", incomingDelay);
                    dialogInterface.dismiss();
                }
                return false;
            }
        });
        delayDialog.show();
    }

    /**
     * 无效录音时长弹窗
     */
    private void showInvalidDurationDialog() {
        LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
        View v = inflater.inflate(R.layout.set_invalid_duration_dialog_layout, null);
        ListView durationList = (ListView) v.findViewById(R.id.duration_list);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel);
        // The adapter is built from the context alone. Selecting a row passes its position to
        // selectDuration and closes the dialog.
        final InvalidDurationAdapter adapter = new InvalidDurationAdapter(SettingsActivity.this);
        durationList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).setView(v).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        durationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
                // The row text here is not updated directly; this screen shows new values only
                // through updateInvalidDuration, which onRefreshUIEvent calls.
                adapter.selectDuration(i);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 更新无效录音时长的显示
     */
    private void updateInvalidDuration(int duration) {
        // Guards calls made before initViews has bound the view.
        if (invalidFileText == null) {
            return;
        }
        // The duration is the format argument of st_invalid_item_des_2; for example, 5 gives that
        // string with 5 inserted.
        invalidFileText.setText(getResources().getString(R.string.st_invalid_item_des_2, duration));
    }


    private void showStoragePermissionDialog() {
        LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
        View v = inflater.inflate(R.layout.permission_request, null);
        if (v == null) return;
        TextView tv_title = v.findViewById(R.id.tv_title);
        TextView tv_desc = v.findViewById(R.id.tv_desc);
        TextView tv_grant = v.findViewById(R.id.tv_grant);
        // Merge users always see the storage wording. Others see it only when storage is the one
        // missing group among storage, microphone and phone state; any other combination shows the
        // recording wording, which matches the grant button asking them for the whole core set.
        if (DurationFormatter.isMergeUser(getApplicationContext())) {
            tv_title.setText(getString(R.string.request_permission_sd_dialog_title));
            tv_desc.setText(getString(R.string.request_permission_sd_dialog_content));
            tv_grant.setText(getString(R.string.request_permission_sd_dialog_grant));
        } else {
            if (!PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    && PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.RECORD_AUDIO")
                    && PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
                tv_title.setText(getString(R.string.request_permission_sd_dialog_title));
                tv_desc.setText(getString(R.string.request_permission_sd_dialog_content));
                tv_grant.setText(getString(R.string.request_permission_sd_dialog_grant));
            } else {
                tv_title.setText(getString(R.string.request_permission_record_dialog_title));
                tv_desc.setText(getString(R.string.request_permission_record_dialog_content));
                tv_grant.setText(getString(R.string.request_permission_record_dialog_grant));
            }
        }
        // Logged every time the sheet is built, just before it is shown.
        AnalyticsLogger.logEvent(getApplicationContext(), "request_record_permission");
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.BaseDialog).setView(v).create();
        dialog.setCanceledOnTouchOutside(false);
        tv_grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This flag is set in onPermissionsDenied for request 100 when somePermissionPermanentlyDenied
                // holds. Once set, the grant button shows the denied dialog instead of requesting
                // the permissions again.
                if ((boolean) PreferenceStore.getValue(getApplicationContext(), "acr_new_pref", "pref_record_key", false)) {
                    PermissionHelper.showPermissionDeniedDialog(SettingsActivity.this, getString(R.string.request_permission_record_denied));
                    AnalyticsLogger.logEvent(getApplicationContext(), "launch_setting_page_record");
                } else {
                    // Merge users are asked only for the storage set, and everyone else for the
                    // core set. Both use code 100, so the results land in the same branches of
                    // onPermissionsGranted and onPermissionsDenied.
                    if (DurationFormatter.isMergeUser(getApplicationContext())) {
                        PermissionHelper.requestPermissions(SettingsActivity.this, 100, PermissionHelper.storagePermissions);
                    } else {
                        PermissionHelper.requestPermissions(SettingsActivity.this, 100, PermissionHelper.corePermissions);
                    }
                }
            }
        });

        // Turns the dialog into a full-width bottom sheet: bottom gravity, no decor padding, the
        // bottom animation, width MATCH_PARENT and height WRAP_CONTENT.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        // statistic back key when open permission request page
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // 4 is the platform key code for Back, and checking ACTION_UP logs one event per
                // press. Returning false keeps the normal Back handling, so the sheet still
                // closes.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == 4) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "permission_record_refuse");
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * open the system accessibility settings
     */
    private void openAccessibilitySettings() {
        try {
            // Request code 1 ties this to onActivityResult. If no activity handles the
            // accessibility settings action, the exception is printed and nothing opens.
            startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it writes to a view. A null event shows 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUIEvent(RefreshUIEvent event) {
        updateInvalidDuration(event != null ? event.getInvalidDuration() : 0);
    }

    public static void openSubscriptionManage(Context context) {
        // Static so other screens can open the store's subscription management page, and a null
        // context does nothing. The address carries the sku saved under pref_crp_manage_subs_sku
        // in MmkvPrefs and this app's package name.
        if (context == null) return;
        String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                MmkvPrefs.get("pref_crp_manage_subs_sku", ""), context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not itself an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
