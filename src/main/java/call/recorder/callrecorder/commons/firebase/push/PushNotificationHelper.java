/*
 * Turns push-message extras into a PushData and decides whether a push should open a screen.
 * handlePushIntent copies recognised string extras into a new PushData on a background thread and
 * posts it inside a FirebasePushEvent on the default EventBus. showPushWindow takes a PushData.
 * For the "merge_subs" category it opens InitActivity with subscription extras, unless a
 * subscription content string is already stored. For other categories it opens PushWindowActivity
 * when the advertised package is not installed, or, for call.recorder.automatic.acr, when the
 * pushed version code is higher than the installed one. getAppVersionCode and isAppInstalled
 * supply those package checks.
 */
package call.recorder.callrecorder.commons.firebase.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.event.FirebasePushEvent;
import call.recorder.callrecorder.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class PushNotificationHelper {

    /**
     * Returns 0 both for a null name and when the package is not found, so a caller comparing a
     * positive pushed version against it treats a missing package as older.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        if (packageName == null) {
            return 0;
        }
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 1);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Any lookup failure leaves pinfo null and yields false. GET_UNINSTALLED_PACKAGES also lets
     * the lookup match a package that was uninstalled but kept its data.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        String pinfo = null;
        try {
            pinfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(pinfo)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * pushData must be non-null because its fields are read directly. A push missing either
     * packageName or actionUrl is dropped here, before the category is looked at, so a
     * "merge_subs" push needs both fields as well.
     */
    public static void showPushWindow(Context context, PushData pushData, boolean isShowSub) {
        if (TextUtils.isEmpty(pushData.packageName) || TextUtils.isEmpty(pushData.actionUrl)) {
            return;
        }

        // Subscription pushes are handled entirely inside this branch and return before the
        // version and install checks below.
        if (TextUtils.equals("merge_subs", pushData.category)) {
            //是否已订阅
            String contentJudgeString = MmkvPrefs.get("pref_crp_subs_content", "");
            if (!TextUtils.isEmpty(contentJudgeString)) {
                return;
            }

            // In US or Australian locales the subsStyle value is ignored, and the caller's
            // isShowSub decides the is_show_sub extra.
            if (CommonUtils.isUsOrAustraliaLocale()) {
                Intent intent = new Intent(context, InitActivity.class);
                intent.putExtra("from", "notification");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("come_from_notification", true);
                intent.putExtra("is_show_sub", isShowSub);
                context.startActivity(intent);
                return;
            }

            // Outside those locales, subsStyle "0" asks InitActivity for subscription tips and "1"
            // asks for the subscription screen; null or any other value opens nothing. Calling
            // equals on the literal keeps a null subsStyle from throwing.
            if ("0".equals(pushData.subsStyle)) {
                Intent intent = new Intent(context, InitActivity.class);
                intent.putExtra("from", "notification");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("come_from_notification", true);
                intent.putExtra("is_show_sub_tips", true);
                context.startActivity(intent);
            } else if ("1".equals(pushData.subsStyle)) {
                Intent intent = new Intent(context, InitActivity.class);
                intent.putExtra("from", "notification");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("come_from_notification", true);
                intent.putExtra("is_show_sub", true);
                context.startActivity(intent);
            }
            return;

        }
        // The default is written into pushData itself, so the PushData attached to the intent
        // below carries "0" rather than an empty value.
        if (TextUtils.isEmpty(pushData.versionCode) || pushData.versionCode == "") {
            // 版本号为空时按0处理
            pushData.versionCode = "0";
        }

        if (TextUtils.equals("call.recorder.automatic.acr", pushData.packageName)) {
            int curAppVersionCode = PushNotificationHelper.getAppVersionCode(context, pushData.packageName);
            // Example: a pushed "120" against an installed 118 opens the window, while an
            // installed 120 or higher does nothing; a package that is not found counts as 0. A
            // non-numeric versionCode makes Integer.parseInt throw out of this method.
            if (Integer.parseInt(pushData.versionCode) > curAppVersionCode) {
                Intent intent = new Intent();
                intent.setClass(context, PushWindowActivity.class);
                // NEW_TASK is needed because the context may be an application or service context,
                // and Android only starts activities from such a context in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PushData.EXTRA_PUSH_DATA, pushData);
                context.startActivity(intent);
            }
        } else {
            // For any other package the version is ignored, and the window opens only when the
            // package is absent.
            boolean installed = isAppInstalled(context, pushData.packageName);
            if (!installed) {
                Intent intent = new Intent();
                intent.setClass(context, PushWindowActivity.class);
                intent.putExtra(PushData.EXTRA_PUSH_DATA, pushData);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }


    /**
     * A null intent is ignored. Parsing runs on a new thread named push_thread at background
     * priority, so this method returns at once and the event is posted from that thread rather
     * than from the caller's.
     */
    public static void handlePushIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    if (intent.getExtras() != null) {
                        PushData push = new PushData();
                        // Only keys matching the PushData key constants are copied. Unknown keys
                        // are logged and skipped, and fields whose key never appears stay null.
                        for (String key : intent.getExtras().keySet()) {
                            Object value = intent.getExtras().get(key);
                            Log.d("push_data", "Key: " + key + " Value: " + value);
                            // Each matched value is cast to String. A value of another type throws
                            // ClassCastException, which the catch below absorbs, so no event is
                            // posted for that intent.
                            if (TextUtils.equals(PushData.KEY_MESSAGE_TYPE, key)) {
                                push.messageType = (String) value;

                            } else if (TextUtils.equals(PushData.KEY_TITLE, key)) {
                                push.title = (String) value;

                            } else if (TextUtils.equals(PushData.KEY_CONTENT, key)) {
                                push.content = (String) value;
                            } else if (TextUtils.equals(PushData.KEY_VERSION_CODE, key)) {
                                push.versionCode = (String) value;
                            } else if (TextUtils.equals(PushData.KEY_VERSION_NAME, key)) {
                                push.versionName = (String) value;
                            } else if (TextUtils.equals(PushData.KEY_PACKAGE_NAME, key)) {
                                push.packageName = (String) value;
                            } else if (TextUtils.equals(PushData.KEY_IMAGE_URL, key)) {
                                push.imageUrl = (String) value;
                            } else if (TextUtils.equals(PushData.KEY_ACTION_URL, key)) {
                                push.actionUrl = (String) value;
                            } else if (TextUtils.equals(PushData.KEY_CATEGORY, key)) {
                                push.category = (String) value;
                            } else if (TextUtils.equals(PushData.KEY_SUBS_STYLE, key)) {
                                push.subsStyle = (String) value;
                            }
                        }

                        // The event is posted even when no known key matched, in which case every
                        // field of the PushData is null.
                        FirebasePushEvent event = new FirebasePushEvent();
                        event.setPushData(push);
                        EventBus.getDefault().post(event);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setName("push_thread");
        thread.start();
    }


}
