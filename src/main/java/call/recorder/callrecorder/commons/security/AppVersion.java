/*
 * Keeps the app's version history and upgrade-prompt state in preferences. updateVersionRecord
 * must run before the readers: it seeds and updates the first-install, previous and current
 * version codes, the first-install day and the what's-new flags, which the getters and the is...
 * methods read back. hasNewVersion and showUpdateDialog both take the store version from the
 * remote config JSON through fetchNewVersionInfo. hasNewVersion sets an "is_show_update_dialog"
 * preference when a newer or compulsory version appears. showUpdateDialog reads a flag of that
 * name through PreferenceStore, shows the dialog and clears the flag. For a compulsory upgrade,
 * closing or accepting the dialog posts FinishMainActivityEvent.
 */
package call.recorder.callrecorder.commons.security;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.commons.firebase.upgrade.NewVersionInfo;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.event.FinishMainActivityEvent;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLauncher;
import call.recorder.callrecorder.util.CommonUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion {

    /**
     * Holds the last fully parsed store version. fetchNewVersionInfo only overwrites it on a
     * complete parse, so after an empty or broken config value it returns the previous result, or
     * null if nothing was ever parsed.
     */
    private static NewVersionInfo latestVersionInfo;

    /**
     * 版本信息的更新。
     * 记录下app的first install version code/current version code/prev version code，版本号变化时标记是否显示“WhatsNew”页面。注意这里的“是否显示”，仅仅只是更新一个标记，是否真的要显示，应该由具体的页面自行判断。
     */
    public static void updateVersionRecord(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int curVersionCode = CommonUtils.getVersionCode(context);
        // A value of -1 from the current-version key marks a device where this method has never
        // stored anything.
        int prevVersionCode = sharedPrefs.getInt("VersionChecker_current_version_code", -1);
        // 第一次安装app，并且是第一次调用这里，初始化first install version/prev version/current version
        if (prevVersionCode == -1) {
            // Example: the first launch of version code 50 stores 50 as first, previous and
            // current, so isFirstInstall and isSameVersion both start out true.
            sharedPrefs.edit().putInt("VersionChecker_current_version_code", curVersionCode).apply();
            sharedPrefs.edit().putInt("VersionChecker_first_install_version_code", curVersionCode).apply();
            sharedPrefs.edit().putInt("VersionChecker_prev_version_code", curVersionCode).apply();
            // 记录首次安装时间
            sharedPrefs.edit().putLong("pref_long_first_install_start_day_time", getTodayStartMillis()).apply();
            return;
        }
        // 版本号是否有变化。如果是，更新存储的版本号，并且进行各种标记更新
        if (curVersionCode != prevVersionCode) {
            // The previous key gets the old current value. Example: upgrading from 50 to 52 stores
            // previous 50 and current 52, while first stays 50. A downgrade also differs and takes
            // this path.
            sharedPrefs.edit().putInt("VersionChecker_prev_version_code", prevVersionCode).apply();
            sharedPrefs.edit().putInt("VersionChecker_current_version_code", curVersionCode).apply();

            // 标记新版本更新。具体判断当前版本是否是真正的新版本，还得通过getCurrentVersionCode()和getPrevVersionCode()
            sharedPrefs.edit().putBoolean("VersionChecker_show_whats_new", true).apply();
            PreferenceStore.putValue(context, "pref_show_update_summary", true);

            // The install day is only written when it is missing, so an upgrade never moves a
            // first-install day that is already recorded.
            long firstInstallStartDayTime = sharedPrefs.getLong("pref_long_first_install_start_day_time", -1);
            if (firstInstallStartDayTime == -1) {
                // 首次安装时间
                sharedPrefs.edit().putLong("pref_long_first_install_start_day_time", getTodayStartMillis()).apply();
            }
        }
    }

    public static int getFirstInstallVersionCode(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This getter and the two below return -1 until updateVersionRecord has stored their key.
        return sharedPrefs.getInt("VersionChecker_first_install_version_code", -1);
    }

    public static int getPrevVersionCode(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getInt("VersionChecker_prev_version_code", -1);
    }

    public static int getCurrentVersionCode(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getInt("VersionChecker_current_version_code", -1);
    }

    /**
     * True while the installed version is the one first installed, so the app was never upgraded
     * in place. updateVersionRecord() must have run.
     */
    public static boolean isFirstInstall(Context context) {
        return getFirstInstallVersionCode(context) == getCurrentVersionCode(context);
    }

    /**
     * The previous key is written only on a version change, and after that it always holds a
     * different code from current. So this is true only until the first recorded version change.
     * Example: after going from 50 to 52, relaunching 52 keeps previous at 50, so the result stays
     * false.
     */
    public static boolean isSameVersion(Context context) {
        return getCurrentVersionCode(context) == getPrevVersionCode(context);
    }

    /**
     * 是否要显示"#WhatsNew"的页面
     */
    public static boolean isShowWhatsNew(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Set to true on every version change; nothing in this class resets it.
        return sharedPrefs.getBoolean("VersionChecker_show_whats_new", false);
    }

    private static NewVersionInfo fetchNewVersionInfo() {
        try {
            // A null remote config throws here and is absorbed by the outer catch, which leaves
            // the cached result in place.
            String onlineAppVersion = RemoteConfigManager.getInstance().getRemoteConfig().getString("json_app_version_in_store");
            if (!TextUtils.isEmpty(onlineAppVersion)) {
                try {
                    JSONObject jsonObject = new JSONObject(onlineAppVersion);
                    // Every key is required: one missing or mistyped value throws JSONException
                    // before the cache is replaced.
                    int versionCode = jsonObject.getInt("int_versioncode");
                    String versionName = jsonObject.getString("str_versionname");
                    String title = jsonObject.getString("str_title");
                    String whatsNew = jsonObject.getString("str_whatsnew");
                    boolean compulsory_upgrading = jsonObject.getBoolean("bl_compulsory_upgrading");
                    latestVersionInfo = new NewVersionInfo();
                    latestVersionInfo.setVersionCode(versionCode);
                    latestVersionInfo.setVersionName(versionName);
                    latestVersionInfo.setTitle(title);
                    latestVersionInfo.setWhatsNew(whatsNew);
                    latestVersionInfo.setCompulsoryUpgrading(compulsory_upgrading);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return latestVersionInfo;
    }

    /**
     * 是否有可升级的新版本
     */
    public static boolean hasNewVersion(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasNewVersion = false;
        try {
            NewVersionInfo newVersionInfo = fetchNewVersionInfo();
            int localVersionCode = CommonUtils.getVersionCode(context);
            // The remote code defaults to the local one, so with no parsed info the comparison
            // below is false and no new version is reported.
            int curAppVersionCode = localVersionCode;
            if (newVersionInfo != null) {
                curAppVersionCode = newVersionInfo.getVersionCode();
            }

            // app has New Version
            if (curAppVersionCode > localVersionCode) {
                // Example: local 100, remote 105, nothing stored. The default of 100 makes 105
                // newer, so the dialog flags are set and 105 is stored. A later call with the
                // remote still at 105 skips the flag reset unless the upgrade is compulsory, which
                // re-arms the dialog each time. Both calls return true.
                int prevAppVersionCode = sharedPrefs.getInt("int_prev_app_version_code", localVersionCode);
                if (curAppVersionCode > prevAppVersionCode || newVersionInfo.isCompulsoryUpgrading()) {
                    sharedPrefs.edit().putBoolean("is_click_new_at_nve", false).apply();
                    sharedPrefs.edit().putBoolean("is_show_update_dialog", true).apply();
                    sharedPrefs.edit().putInt("int_prev_app_version_code", curAppVersionCode).apply();
                }
                hasNewVersion = true;
            } else {
                // With no newer version only the click flag is reset; is_show_update_dialog keeps
                // whatever value it had.
                sharedPrefs.edit().putBoolean("is_click_new_at_nve", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNewVersion;
    }

    /**
     * 显示新版本升级dialog
     */
    public static void showUpdateDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        final NewVersionInfo newVersionInfo = fetchNewVersionInfo();
        // The flag defaults to true when it was never stored. The dialog does not compare versions
        // itself; it only needs a parsed NewVersionInfo, which may be a cached one.
        boolean showUpdate = (Boolean) PreferenceStore.getValue(appContext, "is_show_update_dialog", true);
        if (showUpdate && newVersionInfo != null) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.update_new_version_dialog, null);
            TextView tv_title = (TextView) view.findViewById(R.id.update_version_title);
            TextView tv_content = (TextView) view.findViewById(R.id.update_version_content);
            ImageView iv_close = (ImageView) view.findViewById(R.id.update_version_close);
            TextView tv_ok = (TextView) view.findViewById(R.id.update_version_ok);
            tv_title.setText(newVersionInfo.getTitle());
            String content = "";
            if (!TextUtils.isEmpty(newVersionInfo.getWhatsNew())) {
                // Items are separated by ";" and each gets its own line, e.g. "Fix A;Fix B"
                // becomes "Fix A\nFix B\n".
                String[] split = newVersionInfo.getWhatsNew().split(";");
                for (int i = 0; i < split.length; i++) {
                    content += split[i] + "\n";
                }
            }
            tv_content.setText(content);

            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.rate_us_dialog).setView(view).create();
            dialog.setContentView(view);
            // Touching outside does not cancel the dialog, and the key listener below also holds
            // back plain back presses, leaving the close and upgrade buttons as the intended
            // exits.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent(appContext, "new_dialog_close");
                    dialog.dismiss();
                    // For a compulsory upgrade, closing the dialog posts the same
                    // FinishMainActivityEvent as accepting it.
                    if (newVersionInfo.isCompulsoryUpgrading()) {
                        // finishMainActivityEvenbus
                        EventBus.getDefault().post(new FinishMainActivityEvent());
                    }
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    AppLauncher.openAppInMarket(appContext, appContext.getPackageName());
                    AnalyticsLogger.logEvent(appContext, "new_dialog_upgrade");
                    if (newVersionInfo.isCompulsoryUpgrading()) {
                        // finishMainActivityEvenbus
                        EventBus.getDefault().post(new FinishMainActivityEvent());
                    }
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A back key event with repeat count 0 is consumed, so a plain back tap does
                    // not cancel the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        //do nothing
                        return true;
                    }
                    return false;
                }
            });
            // The flag is cleared once the dialog is built, so the dialog appears once each time
            // the flag is raised.
            PreferenceStore.putValue(appContext, "is_show_update_dialog", false);
            dialog.show();
            AnalyticsLogger.logEvent(appContext, "new_dialog_show");
        }
    }

    /**
     * 获得当日的起始时间，即当日的00:00:00的时间戳毫秒数
     */
    public static long getTodayStartMillis() {
        // Uses the default time zone; for example, called at 15:42 it returns the milliseconds of
        // 00:00 on the same local day.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 获得app首次安装的起始时间，即首次安装的当日00:00:00的时间戳毫秒数
     */
    public static long getFirstInstallStartDayTime(Context context) {
        // Falls back to today's start when nothing is stored, so before updateVersionRecord has
        // run the install day reads as today.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getLong("pref_long_first_install_start_day_time",
                AppVersion.getTodayStartMillis());
    }
}
