/*
 * Handles boot, package and notification broadcasts. After boot it starts the recording service if
 * the record-sound setting is on, and on install or replace of this app's own package it starts
 * the service and sets an upgrade flag. A notification record tap opens the main screen with a
 * subscription prompt when no subscription content is stored, else a login prompt when no user id
 * is stored, else recording tips when phone permissions are granted, and otherwise the startup
 * screen. A local-record tap posts a LocalRecordEvent on the default EventBus.
 */
package call.recorder.callrecorder.modules.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.external.floatview.LocalRecordEvent;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.SettingsKeys;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper2;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

public class CompletedBroadcastReceiver extends BroadcastReceiver {
    /**
     * Compared with the package named in PACKAGE_ADDED and PACKAGE_REPLACED data, so only this
     * app's own install or update triggers work.
     */
    private static String ownPackage = "call.recorder.automatic.acr";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) return;
        // Read for every intent but used only by the local-record branch; a missing extra gives
        // -1.
        int action = intent.getIntExtra("notify_click_key", -1);
        if (android.content.Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Defaults to true, so the service is started after boot unless the record-sound
            // setting is stored as false.
            if ((Boolean) PreferenceStore.getValue(context, SettingsKeys.recordSoundKey, (Boolean) true)) {
                CallRecordService.ensureServiceRunning(context);
            }
        } else if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            handlePackageChange(context, intent);
        } else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
            handlePackageChange(context, intent);
            // Only the replace case sets is_show_splash_ad_first, in addition to the shared
            // package handling.
            MmkvPrefs.put("is_show_splash_ad_first", true);
        } else if (TextUtils.equals(intent.getAction(), "callrecorder.ACTION_NOTIFICATION")) {
            AnalyticsLogger.logEvent(context,"notification_record_click");
            // The subscription check runs before the login and permission checks and returns
            // early, so the later screens are not opened on the same tap.
            if (TextUtils.isEmpty(MmkvPrefs.get("pref_crp_subs_content",""))){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("recordPlan","mergeRecord");
                        intent.putExtra("is_show_sub",true);
                        context.startActivity(intent);
                        DurationFormatter.collapseStatusBar(context);
                    }
                }, 500);
                AnalyticsLogger.logEvent(context,"subs_notification_record_click");
                return;
            }

            // An empty stored user id sends the user to the login prompt before any permission is
            // checked.
            if (TextUtils.isEmpty(MmkvPrefs.get("pref_login_uid", ""))){
                DurationFormatter.collapseStatusBar(context);
                Intent intent1 = new Intent(context, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("recordPlan","mergeRecord");
                intent1.putExtra("is_show_login",true);
                context.startActivity(intent1);
            }else if (PermissionHelper2.hasPermissions(context, PermissionGroups.phonePermissions)) {
                DurationFormatter.collapseStatusBar(context);
                Intent intent1 = new Intent(context, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("recordPlan","mergeRecord");
                intent1.putExtra("is_show_record_tips",true);
                intent1.putExtra("show_record_tips_from","notification");
                context.startActivity(intent1);
            } else {
                ToastCompat.makeText(context, context.getResources().getString(R.string.request_phone_grant), 0).show();
                DurationFormatter.collapseStatusBar(context);
                Intent intent2 = new Intent(context, InitActivity.class);
                intent2.putExtra("from", "notification");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting from a receiver needs NEW_TASK; CLEAR_TASK also removes the existing
                // task, so InitActivity becomes its root.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent2);

            }
        }else if (TextUtils.equals(intent.getAction(), "callrecorder.ACTION_NOTIFICATION_LOCAL_RECORD")){
            // 点击了本地录音
            if (action == 2){
                // Only action value 2 acts; the status bar is collapsed and the event posted 500
                // ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DurationFormatter.collapseStatusBar(context);
                        EventBus.getDefault().post(new LocalRecordEvent());
                    }
                }, 500);
            }
        }
    }

    private void handlePackageChange(Context context, Intent intent) {
        // Package broadcast data has the form "package:<name>"; for example
        // "package:call.recorder.automatic.acr" yields "call.recorder.automatic.acr".
        String ownPkg = intent.getDataString().split(":")[1];
        if (ownPackage.equals(ownPkg)) {
            // If starting the service throws, the upgrade flag is not written, and the exception
            // goes no further.
            try {
                CallRecordService.ensureServiceRunning(context);
                MmkvPrefs.put("bool_is_upgrade_app", true);
            } catch (Exception e) {
            }

        }
    }
}
