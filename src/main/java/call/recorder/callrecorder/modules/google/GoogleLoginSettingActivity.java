/*
 * Builds a settings screen for Google Drive backup: a header row for signing in and out, a restore
 * link, and four switches (Wi-Fi only, auto save, favorites only, delete after backup) that each
 * write a boolean to PreferenceStore as they change. Signing in passes through two gates. If both
 * the AdConfig check and the DurationFormatter check fail, the subscription screen opens instead.
 * If contacts permission is missing, a bottom-sheet permission dialog appears first. Sign-in and
 * sign-out results arrive on the shared loginCallback listener, which updates the header row.
 * Restore and save-all work is handed off by sending broadcast intents with fixed action strings.
 */
package call.recorder.callrecorder.modules.google;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.CallbackResultFragment;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.commons.views.CustomImageView;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import me.drakeet.support.toast.ToastCompat;

/**
 * Implements PermissionResultCallback so that PermissionHelper.dispatchPermissionResult can route
 * system permission results back into onPermissionsGranted and onPermissionsDenied.
 */
public class GoogleLoginSettingActivity extends CallbackResultFragment implements PermissionHelper.PermissionResultCallback {
    /**
     * Holds the "from" intent extra. It only picks which subscription analytics event is logged:
     * "setting" and "detail" each log their own event, and any other value, or null, logs nothing.
     */
    private String fromSource;
    /**
     * Built lazily the first time showPermissionDialog runs and reused on later calls. onDestroy
     * clears its key listener.
     */
    private AlertDialog permissionDialog;

    /**
     * Header row views. loginPhoto is hidden whenever the screen shows the signed-out state and
     * shown again after a successful sign-in.
     */
    private RelativeLayout loginLayout;
    private CustomImageView loginPhoto;
    private TextView loginKeyView;
    private TextView loginValueView;
    private TextView restoreView;

    /**
     * Each of the four option rows reuses the same child ids (item_login_key, item_login_value,
     * item_login_switch), so their children are looked up inside each row's layout rather than
     * from the activity.
     */
    private RelativeLayout wifiOnlyLayout;
    private SwitchCompat wifiOnlySwitch;
    private TextView wifiOnlyKeyView;
    private TextView wifiOnlyValueView;

    private RelativeLayout autoSaveLayout;
    private SwitchCompat autoSaveSwitch;
    private TextView autoSaveKeyView;
    private TextView autoSaveValueView;

    private RelativeLayout favoriteOnlyLayout;
    private SwitchCompat favoriteOnlySwitch;
    private TextView favoriteOnlyKeyView;
    private TextView favoriteOnlyValueView;

    private RelativeLayout autoDeleteLayout;
    private SwitchCompat autoDeleteSwitch;
    private TextView autoDeleteKeyView;
    private TextView autoDeleteValueView;

    /**
     * Email taken from the signed-in account. When it is empty, the header falls back to a generic
     * string instead.
     */
    private String userEmail;
    /**
     * Singleton reference that onDestroy sets to null and onResume fetches again if missing, which
     * is why callbacks null-check it before use.
     */
    private GoogleSignInManager driveManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_google_login_setting);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_google_login_setting);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView)this.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.google_drive_activity_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //from which screen: setting or call detail screen
        Intent intent = getIntent();
        // Null when the launching intent carries no "from" extra.
        fromSource = intent.getStringExtra("from");

        driveManager = GoogleSignInManager.getInstance();

        loginLayout = (RelativeLayout)findViewById(R.id.item_login_layout);
        loginPhoto = (CustomImageView)findViewById(R.id.item_login_photo);
        loginKeyView = (TextView)findViewById(R.id.item_login_key);
        loginValueView = (TextView)findViewById(R.id.item_login_value);
        restoreView = (TextView)findViewById(R.id.item_login_restore);

        // The header shows the signed-in state only when a manager exists and reports a signed-in
        // account; otherwise the login prompt is shown and the photo is hidden.
        if(driveManager != null && driveManager.isSignedIn()) {
            loginKeyView.setText(getResources().getString(R.string.google_drive_setting_item_logout_key));
            loginValueView.setText(getResources().getString(R.string.google_drive_setting_item_logout_value));
            //get account info
            GoogleSignInManager.PersonInfo personInfo = driveManager.getAccountPerson();
            userEmail = personInfo.personEmail;
            // An empty email keeps the generic logout value text set two lines above.
            if (!TextUtils.isEmpty(userEmail) && loginValueView != null) {
                loginValueView.setText(userEmail);
            }

            // Without a photo URI, nothing is loaded and the view keeps whatever image the layout
            // gives it.
            if(null != personInfo.personPhotoUri) {
                Glide.with(getApplicationContext())
                        .load(personInfo.personPhotoUri)
                        .placeholder(R.drawable.ic_head_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(loginPhoto);
            }

        }
        else {
            loginKeyView.setText(getResources().getString(R.string.google_drive_setting_item_login_key));
            loginValueView.setText(getResources().getString(R.string.google_drive_setting_item_login_value));
            loginPhoto.setVisibility(View.GONE);
        }
        // The header click is a three-way choice. A signed-in user gets a sign-out confirmation.
        // Otherwise the subscription gate is checked first, then contacts permission, and only
        // then sign-in.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(driveManager != null && driveManager.isSignedIn()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoogleLoginSettingActivity.this);
                    builder.setTitle(getResources().getString(R.string.google_drive_setting_logout_message))
                            .setCancelable(true)
                            .setNegativeButton(getResources().getString(R.string.google_drive_setting_logout_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .setPositiveButton(getResources().getString(R.string.google_drive_setting_logout_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "cloud_logout_click");
                                            dialog.cancel();
                                            // The header is reset right here, after signOut is
                                            // called, because onSignOutComplete in loginCallback
                                            // does nothing. Clearing pref_user_has_allow_to_cloud
                                            // records that cloud backup is no longer allowed.
                                            driveManager.signOut(loginCallback);
                                            PreferenceStore.putValue(getApplicationContext(), "pref_user_has_allow_to_cloud", false);
                                            loginKeyView.setText(getResources().getString(R.string.google_drive_setting_item_login_key));
                                            loginValueView.setText(getResources().getString(R.string.google_drive_setting_item_login_value));
                                            loginPhoto.setVisibility(View.GONE);
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                else {
                    // This is the same condition that disables the switches at the end of
                    // onCreate: interstitials not allowed and premium locked. It sends the user to
                    // the subscription page instead of signing in.
                    if(!AdConfig.isInterstitialAdAllowed(GoogleLoginSettingActivity.this) &&
                            DurationFormatter.isPremiumLocked(GoogleLoginSettingActivity.this)) {
                        //open the subscription page
                        Intent intent = new Intent(GoogleLoginSettingActivity.this, SubscriptionAdsActivity.class);
                        startActivity(intent);

                        // Exactly one event is logged for "setting" or "detail". Any other source
                        // opens the page silently.
                        if("setting".equals(fromSource)) {
                            AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "sub_cloud_show1");
                        }
                        if("detail".equals(fromSource)) {
                            AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "sub_cloud_show2");
                        }
                    }
                    else if(!PermissionHelper.hasContactsPermissions(getApplicationContext())) {
                        //check contact permission
                        GoogleLoginSettingActivity.this.showPermissionDialog();
                    }
                    else {
                        // Reached only when both gates pass. The result comes back through
                        // loginCallback.
                        if(driveManager != null) {
                            driveManager.signIn(GoogleLoginSettingActivity.this, loginCallback);
                            AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "cloud_login_click");
                        }
                    }

                }

            }
        });
        restoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While signed in, every tap shows the restored toast, but a restore broadcast is
                // sent only if the downloading flag is not already set. Signed-out taps reuse the
                // full login flow through performClick, gates included.
                if(driveManager != null && driveManager.isSignedIn()) {
                    ToastCompat.makeText(GoogleLoginSettingActivity.this, getResources().getString(R.string.text_google_drive_restored), Toast.LENGTH_SHORT).show();
                    // The MmkvPrefs flag guards against duplicate restores. It is set to true
                    // before broadcasting, and this class never sets it back to false, so later
                    // taps send nothing until something else clears it.
                    if(!MmkvPrefs.get("google_drive_is_downloading", false)) {
                        //start restore
                        MmkvPrefs.put("google_drive_is_downloading", true);
                        Intent downloadIntent = new Intent("google_drive_download_file_action");
                        GoogleLoginSettingActivity.this.sendBroadcast(downloadIntent);
                    }
                }
                else {
                    //login
                    loginLayout.performClick();
                }

            }
        });
        wifiOnlyLayout = (RelativeLayout)findViewById(R.id.item_wifi_only_layout);
        wifiOnlyKeyView = (TextView)wifiOnlyLayout.findViewById(R.id.item_login_key);
        wifiOnlyValueView = (TextView)wifiOnlyLayout.findViewById(R.id.item_login_value);
        wifiOnlySwitch = (SwitchCompat)wifiOnlyLayout.findViewById(R.id.item_login_switch);
        wifiOnlySwitch.setVisibility(View.VISIBLE);
        // Defaults to true when unset. The cast assumes the stored value is a Boolean. The checked
        // state is set before the listener is attached so that this initial value does not trigger
        // a write.
        wifiOnlySwitch.setChecked((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_wifi_only", true));

        // Only persists the choice. It is read later by the auto-save listener to decide whether
        // mobile data may be used.
        wifiOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceStore.putValue(getApplicationContext(), "pref_is_wifi_only", isChecked);
            }
        });
        wifiOnlyKeyView.setText(getResources().getString(R.string.google_drive_setting_item_wifi_only_key));
        wifiOnlyValueView.setText(getResources().getString(R.string.google_drive_setting_item_wifi_only_value));



        autoSaveLayout = (RelativeLayout)findViewById(R.id.item_auto_save_layout);
        autoSaveKeyView = (TextView)autoSaveLayout.findViewById(R.id.item_login_key);
        autoSaveValueView = (TextView)autoSaveLayout.findViewById(R.id.item_login_value);
        autoSaveSwitch = (SwitchCompat)autoSaveLayout.findViewById(R.id.item_login_switch);
        // The switch is made visible because the shared row layout is also used for the header
        // row.
        autoSaveSwitch.setVisibility(View.VISIBLE);

        autoSaveKeyView.setText(getResources().getString(R.string.google_drive_setting_item_auto_save_key));
        // The value text mirrors the stored auto-save preference, which defaults to on. The
        // listener below repeats the same choice after each change.
        if((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_open_auto_save_to_cloud", true)) {
            autoSaveValueView.setText(getResources().getString(R.string.google_drive_setting_item_auto_save_on_value));
        }
        else {
            autoSaveValueView.setText(getResources().getString(R.string.google_drive_setting_item_auto_save_off_value));
        }

        // Set before the listener is attached, so opening the screen neither writes the preference
        // nor sends a save-all broadcast.
        autoSaveSwitch.setChecked((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_open_auto_save_to_cloud", true));

        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceStore.putValue(GoogleLoginSettingActivity.this, "pref_is_open_auto_save_to_cloud", isChecked);
                // Re-reads the value just written, so the text always reflects what is stored
                // rather than the raw switch event.
                if((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_open_auto_save_to_cloud", true)) {
                    autoSaveValueView.setText(getResources().getString(R.string.google_drive_setting_item_auto_save_on_value));
                }
                else {
                    autoSaveValueView.setText(getResources().getString(R.string.google_drive_setting_item_auto_save_off_value));
                }
                // A save-all broadcast needs a signed-in manager, auto save on, and either Wi-Fi,
                // or mobile data with Wi-Fi-only off. For example, turning the switch on with only
                // mobile data and Wi-Fi-only true sends nothing; with Wi-Fi-only false it
                // broadcasts. Turning the switch off never broadcasts.
                if (driveManager != null && driveManager.isSignedIn() && (Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_open_auto_save_to_cloud", true) &&
                        (CommonUtils.isWifiConnected(getApplicationContext()) || ((CommonUtils.isMobileConnected(getApplicationContext()) && !((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_wifi_only", true)))))) {

                    Intent intent = new Intent("google_drive_save_all_file_action");
                    sendBroadcast(intent);

                }
            }
        });

        favoriteOnlyLayout = (RelativeLayout)findViewById(R.id.item_favorite_only_layout);
        favoriteOnlyKeyView = (TextView)favoriteOnlyLayout.findViewById(R.id.item_login_key);
        favoriteOnlyValueView = (TextView)favoriteOnlyLayout.findViewById(R.id.item_login_value);
        favoriteOnlySwitch = (SwitchCompat)favoriteOnlyLayout.findViewById(R.id.item_login_switch);
        favoriteOnlySwitch.setVisibility(View.VISIBLE);
        // Defaults to false when unset. Set before the listener is attached, so no analytics event
        // fires on create.
        favoriteOnlySwitch.setChecked((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_favorite_only", false));

        favoriteOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The analytics event fires only when the option is turned on. The preference is
                // written in both directions.
                if(isChecked) {
                    AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "backup_star_open");
                }
                PreferenceStore.putValue(getApplicationContext(), "pref_is_favorite_only", isChecked);
            }
        });
        favoriteOnlyKeyView.setText(getResources().getString(R.string.google_drive_setting_item_favorite_only_key));
        favoriteOnlyValueView.setText(getResources().getString(R.string.google_drive_setting_item_favorite_only_value));

        autoDeleteLayout = (RelativeLayout)findViewById(R.id.item_auto_delete_layout);
        autoDeleteKeyView = (TextView)autoDeleteLayout.findViewById(R.id.item_login_key);
        autoDeleteValueView = (TextView)autoDeleteLayout.findViewById(R.id.item_login_value);
        autoDeleteSwitch = (SwitchCompat)autoDeleteLayout.findViewById(R.id.item_login_switch);
        autoDeleteSwitch.setVisibility(View.VISIBLE);
        // Defaults to false when unset and is set before its listener, like the other switches.
        autoDeleteSwitch.setChecked((Boolean) PreferenceStore.getValue(getApplicationContext(), "pref_is_delete_after_backup", false));

        autoDeleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs only when enabling. Disabling just writes false.
                if(isChecked) {
                    AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "delete_after_backup_open");
                }
                PreferenceStore.putValue(getApplicationContext(), "pref_is_delete_after_backup", isChecked);
            }
        });
        autoDeleteKeyView.setText(getResources().getString(R.string.google_drive_setting_item_auto_delete_key));
        autoDeleteValueView.setText(getResources().getString(R.string.google_drive_setting_item_auto_delete_value));

        //cloud backup unavailable: disable the options and sign out
        if(!AdConfig.isInterstitialAdAllowed(GoogleLoginSettingActivity.this) && DurationFormatter.isPremiumLocked(GoogleLoginSettingActivity.this)) {
            wifiOnlySwitch.setEnabled(false);
            autoSaveSwitch.setEnabled(false);
            favoriteOnlySwitch.setEnabled(false);
            autoDeleteSwitch.setEnabled(false);

            driveManager.signOut(loginCallback);
            PreferenceStore.putValue(getApplicationContext(), "pref_user_has_allow_to_cloud", false);
            loginKeyView.setText(getResources().getString(R.string.google_drive_setting_item_login_key));
            loginValueView.setText(getResources().getString(R.string.google_drive_setting_item_login_value));
            loginPhoto.setVisibility(View.GONE);
        }
        else {
            // Outside the gate, all four switches are re-enabled, overriding any disabled state
            // from the layout.
            wifiOnlySwitch.setEnabled(true);
            autoSaveSwitch.setEnabled(true);
            favoriteOnlySwitch.setEnabled(true);
            autoDeleteSwitch.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches the singleton again if onDestroy had cleared the field.
        if(driveManager == null) {
            driveManager = GoogleSignInManager.getInstance();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the manager's listener before dropping the reference. Callbacks that arrive
        // later see null and skip their work.
        if(driveManager != null) {
            driveManager.detachListener();
        }
        driveManager = null;

        // Removing the anonymous key listener drops the dialog's reference to this activity.
        if(permissionDialog != null) {
            permissionDialog.setOnKeyListener(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result so PermissionHelper can split it into the granted and denied
        // callbacks on this object.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checks the full contacts permission set again, since the granted list may cover only
        // part of it. Sign-in starts only when every needed permission is held.
        if(PermissionHelper.hasContactsPermissions(getApplicationContext())) {
            if(driveManager != null) {
                driveManager.signIn(GoogleLoginSettingActivity.this, loginCallback);
                AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this.getApplicationContext(), "permission_contact_got");
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 101 is the request code used by showPermissionDialog. Denials under any other code are
        // ignored here.
        if(requestCode == 101) {
            // A permanent denial sets the acr_new_pref/pref_contact_key flag, so later taps on the
            // grant button show the denied dialog instead of asking the system again.
            if(PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_contact_key", true);
                PermissionHelper.showPermissionDeniedDialog(this,getString(R.string.request_permission_contacts_denied));
                AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this.getApplicationContext(), "launch_setting_page_contact");
            }
            // The refusal event and toast happen on every denial for code 101, permanent or not.
            AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this.getApplicationContext(), "permission_contact_refuse");
            ToastHelper.getInstance(this).show(getString(R.string.request_permission_contacts_refuse));
        }
    }

    private void showPermissionDialog() {
        // The dialog is built only once. Later calls skip straight to show.
        if(null == permissionDialog) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View permissionView = inflater.inflate(R.layout.permission_request, null);
            // Returning early leaves permissionDialog null, so the next call tries to build it
            // again.
            if(null == permissionView) return;
            TextView titleView = (TextView)permissionView.findViewById(R.id.tv_title);
            titleView.setText(getString(R.string.request_permission_contacts_dialog_title));
            TextView descView = (TextView)permissionView.findViewById(R.id.tv_desc);
            descView.setText(getString(R.string.request_permission_contacts_dialog_content));
            TextView grantView = (TextView)permissionView.findViewById(R.id.tv_grant);
            grantView.setText(getString(R.string.request_permission_contacts_dialog_grant));
            permissionDialog = PermissionHelper.createBottomSheetDialog(this, permissionView);
            grantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    // True once a permanent denial has been recorded. In that case the system
                    // prompt is not requested, and the denied dialog is shown instead.
                    boolean isShow = (boolean) PreferenceStore.getValue(getApplicationContext(), "acr_new_pref", "pref_contact_key", false);
                    if(isShow) {
                        PermissionHelper.showPermissionDeniedDialog(GoogleLoginSettingActivity.this, getString(R.string.request_permission_contacts_denied));
                        AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this.getApplicationContext(), "launch_setting_page_contact");
                    }
                    else {
                        // Uses request code 101 so that onPermissionsDenied recognizes the result.
                        PermissionHelper.requestPermissions(GoogleLoginSettingActivity.this, 101, PermissionHelper.contactsPermissions);
                    }
                }
            });
            // Logged once, when the dialog is first built, not on each show.
            AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this.getApplicationContext(), "request_contact_permission");
            permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts only to key-up events. Returning false in every case leaves back-key
                    // handling, such as dismissing, to the dialog's default behavior; the back key
                    // just adds a refusal event.
                    if(event.getAction() != KeyEvent.ACTION_UP)
                        return false;
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this.getApplicationContext(), "permission_contact_refuse");
                    }
                    return false;
                }
            });
        }
        permissionDialog.show();
    }

    /**
     * A single listener is shared by every signIn and signOut call in this class, so results from
     * the header click, the permission grant and the onCreate gate all arrive here.
     */
    private GoogleSignInManager.SignInListener loginCallback = new GoogleSignInManager.SignInListener() {
        @Override
        public void onSignInSuccess() {
            // Success is acted on only if the manager still exists and reports a signed-in
            // account. Otherwise the callback does nothing.
            if(driveManager != null && driveManager.isSignedIn()) {
                AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "cloud_login_succeed");
                PreferenceStore.putValue(getApplicationContext(), "pref_user_has_allow_to_cloud", true);
                Toast.makeText(GoogleLoginSettingActivity.this, "connected successfully!", Toast.LENGTH_SHORT).show();
                loginKeyView.setText(getResources().getString(R.string.google_drive_setting_item_logout_key));

                //get account info
                GoogleSignInManager.PersonInfo personInfo = driveManager.getAccountPerson();
                userEmail = personInfo.personEmail;
                // An empty email shows the generic logout value. A non-empty one shows the email
                // itself.
                if (TextUtils.isEmpty(userEmail) && loginValueView != null) {
                    loginValueView.setText(getResources().getString(R.string.google_drive_setting_item_logout_value));
                }
                else if (loginValueView != null) {
                    loginValueView.setText(userEmail);
                }
                // The photo is made visible again because the signed-out paths hid it.
                loginPhoto.setVisibility(View.VISIBLE);

                if(null != personInfo.personPhotoUri) {
                    Glide.with(getApplicationContext())
                            .load(personInfo.personPhotoUri)
                            .placeholder(R.drawable.ic_head_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(loginPhoto);
                }

                //unregister login listener
                driveManager.clearListener();

                //broadcast login successfully message
                Intent intent = new Intent("google_drive_login_successfully_action");
                // Announces the new sign-in through a broadcast with a fixed action string, for
                // any receiver registered for it.
                sendBroadcast(intent);

                AnalyticsLogger.logEvent(getApplicationContext(), "log_in_google_drive");
            }
        }

        @Override
        public void onSignInFailed() {
            // A failure only shows a toast and logs an event. The header keeps its signed-out
            // text.
            Toast.makeText(GoogleLoginSettingActivity.this, "Login failed!", Toast.LENGTH_SHORT).show();
            AnalyticsLogger.logEvent(GoogleLoginSettingActivity.this, "cloud_login_failed");
        }

        // Left empty because each sign-out site updates the header and preference itself.
        @Override
        public void onSignOutComplete() {

        }


    };
}
