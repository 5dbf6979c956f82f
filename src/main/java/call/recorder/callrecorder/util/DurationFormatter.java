package call.recorder.callrecorder.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.ServiceNumsInfo;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.login.LoginActivity;
import call.recorder.callrecorder.modules.main.MainActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's catch-all static helper (the name is historical): time text, request signatures,
 * entitlement and plan checks, system settings shortcuts, small stored lists and the screen flows
 * that several places share. Where the same behaviour already lives in another helper, the method
 * here hands over to it.
 */
public class DurationFormatter {

    /** MMKV key of the service numbers list saved by saveServiceNums. */
    private static final String KEY_SERVICE_NUMS = "pref_service_nums_info";
    /** MMKV key set once the move of the recording folders into Documents has been started. */
    private static final String KEY_STORAGE_MIGRATED = "pref_storage_migrated";
    /** MMKV key holding when the accessibility tips were last shown. */
    private static final String KEY_ACCESSIBILITY_TIPS_TIME = "pref_accessibility_tips_shown_time";

    private DurationFormatter() {
    }

    // ---------------------------------------------------------------- time and signatures

    /**
     * Playing time of a recording in milliseconds as "mm:ss", or "h:mm:ss" from one hour. Zero,
     * negative values and a day or more give "00:00".
     */
    public static String formatDuration(long millis) {
        return DateUtils.formatDuration((int) Math.max(Math.min(millis, Integer.MAX_VALUE), Integer.MIN_VALUE));
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text. Every request signature of the backend
     * (form field md5, header Randkey, survey signature) is built with it, so it must stay the
     * same on both sides. A null text counts as "".
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The current time in epoch milliseconds, as sent in the Timestamp request header. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- entitlement and plan

    /**
     * True for a paying user: an active subscription (pref_subs_user), the old one-time
     * "no ads" purchase (pref_messages_premium = 1) or an owned remove-ads plan
     * (pref_old_remove_ad). The launcher and the subscription pages store these from Play.
     */
    public static boolean isSubscribed(Context context) {
        if (context == null) {
            return false;
        }
        boolean subsUser = (Boolean) PreferenceStore.getValue(context, "pref_subs_user", false);
        int premium = (Integer) PreferenceStore.getValue(context, "pref_messages_premium", 0);
        return subsUser || premium == 1 || MmkvPrefs.get("pref_old_remove_ad", false);
    }

    /**
     * True while a paid feature (app lock, shake to record, cloud backup, batch actions on more
     * than five recordings) is locked, that is for a user who pays for nothing.
     */
    public static boolean isPremiumLocked(Context context) {
        return !isSubscribed(context);
    }

    /**
     * True for a call-recording ("crp") subscriber, who records through the service numbers
     * ("merge" recording, the recordings come from the server) instead of on the device.
     */
    public static boolean isMergeUser(Context context) {
        return context != null && AdConfig.isMergeUser(context);
    }

    /**
     * True where the call-recording subscription is offered first: the regions the service
     * numbers serve (the US and Australia).
     */
    public static boolean isAdAllowed() {
        return CommonUtils.isUsOrAustraliaLocale();
    }

    // ---------------------------------------------------------------- device and permissions

    /** True when the app may draw over other apps (always so before Android 6). */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context != null && Settings.canDrawOverlays(context);
    }

    /** True when the system has a screen to grant the draw-over-apps permission (Android 6+). */
    public static boolean isOverlayPermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** True when the user has turned the given accessibility service on in the system settings. */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass) {
        return AccessibilityUtils.isAccessibilityServiceEnabled(context, serviceClass.getName());
    }

    /** True when the given service of this app runs in this process. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        return CommonUtils.isServiceRunningInProcess(context, serviceClass);
    }

    /**
     * True from Android 10, where a call can only be recorded on the device (and the caller's
     * number read) with the app's accessibility service turned on.
     */
    public static boolean isAccessibilityRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** True from Android 10, where files are registered through the media scanner (scoped storage). */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True from Android 11, where recordings live in the public Documents folder and the folder
     * can no longer be chosen.
     */
    public static boolean isStorageSettingHidden() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * True once on Android 11 and later: the recording folders still have to move from the
     * storage root into Documents. The first call that answers true, once storage may be written,
     * records that the move has started, so it is done only once.
     */
    public static boolean needsStorageMigration() {
        if (Build.VERSION.SDK_INT < 30) {
            return false;
        }
        if (MmkvPrefs.get(KEY_STORAGE_MIGRATED, false)
                || !PermissionHelper2.hasPermissions(CallRecorderApplication.getInstance(), PermissionGroups.storagePermissions)) {
            return false;
        }
        MmkvPrefs.put(KEY_STORAGE_MIGRATED, true);
        return true;
    }

    /** True when the app holds the phone permissions needed to place a call. */
    public static boolean isCallAllowed(Context context) {
        return PermissionHelper2.hasPermissions(context, PermissionGroups.phonePermissions);
    }

    /**
     * True when the system may stop the app in the background to save battery, so the user
     * should be told how to exempt it.
     */
    public static boolean shouldShowBatteryTips(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    /** Opens the system accessibility settings. */
    public static void openAccessibilitySettings(Activity activity) {
        AccessibilityUtils.openAccessibilitySettings(activity);
    }

    /** Opens this app's page in the system settings. */
    public static void openAppDetailSettings(Activity activity) {
        PermissionHelper2.openAppSettings(activity);
    }

    /** Closes the notification shade, after a tap on one of the app's notification buttons. */
    @SuppressWarnings("deprecation")
    public static void collapseStatusBar(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            // Android 12 refuses the broadcast to ordinary apps; the shade then stays open.
            e.printStackTrace();
        }
    }

    /** Calls the number at once (ACTION_CALL, needs CALL_PHONE). */
    public static void dialNumber(String number, Context context) {
        if (context == null || TextUtils.isEmpty(number)) {
            return;
        }
        try {
            Intent intent = CallIntents.createCallIntent(number);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification that keeps the call service in the foreground for a call-recording
     * subscriber: it reminds that calls are recorded through the service number and opens the
     * main screen in that plan.
     */
    public static Notification buildForegroundNotification(Context context) {
        String channelId = "cr channel";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(channelId, "CallRecorder", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("recordPlan", "mergeRecord");
        mainIntent.putExtra("come_from_notification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.merge_record_notification_tips))
                .setSmallIcon(R.drawable.ic_dial_to_record_white)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .build();
    }

    // ---------------------------------------------------------------- screen flows

    /** Opens the phone-number sign-in of the call-recording plan. */
    public static void startLogin(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Leaves the app from the lock screen: every screen of the app is closed. */
    public static void exitAppLock(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /**
     * After a call-recording subscription (and its guide): the main screen starts again in the
     * call-recording plan.
     */
    public static void reset(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("recordPlan", "mergeRecord");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The remove-ads page closes after a purchase: opened from the launcher, it goes on to the
     * main screen in the device-recording plan, as "continue with ads" does.
     */
    public static void onPageClosed(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        if ("initPage".equals(activity.getIntent().getStringExtra("from"))) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("recordPlan", "localRecord");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /** The language was changed: the app starts again from the launcher in the new language. */
    public static void onLocaleChanged(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, InitActivity.class);
        intent.putExtra("come_from_switch_language", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The subscription state changed: the screen's menu is built again to match it. */
    public static void refreshState(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.invalidateOptionsMenu();
        }
    }

    /** Records when the accessibility tips were shown. */
    public static void recordAccessibilityTipsShown(Context context) {
        MmkvPrefs.put(KEY_ACCESSIBILITY_TIPS_TIME, System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- stored lists

    /** The text list stored under the key, most recent first; empty when there is none. */
    public static ArrayList<String> getStringList(String key) {
        String json = MmkvPrefs.get(key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                ArrayList<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (list != null) {
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /** Puts the value first in the list stored under the key; an earlier copy of it is dropped. */
    public static void addToStringList(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ArrayList<String> list = getStringList(key);
        list.remove(value);
        list.add(0, value);
        MmkvPrefs.put(key, new Gson().toJson(list));
    }

    /** Removes what is stored under the key. */
    public static void removeKey(String key) {
        MmkvPrefs.put(key, (String) null);
    }

    /** Stores the service numbers answer ("{list:[...]}", as ServiceNumsInfos.toString() gives it). */
    public static void saveServiceNums(String serviceNums) {
        MmkvPrefs.put(KEY_SERVICE_NUMS, serviceNums);
    }

    /** The service numbers stored by saveServiceNums; empty when none are stored. */
    public static ArrayList<ServiceNumsInfo> getServiceNumsInfos(Context context) {
        ArrayList<ServiceNumsInfo> infos = new ArrayList<>();
        String saved = MmkvPrefs.get(KEY_SERVICE_NUMS, "");
        if (TextUtils.isEmpty(saved)) {
            return infos;
        }
        try {
            JsonElement root = JsonParser.parseString(saved);
            if (root != null && root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                if (object.has("list") && object.get("list").isJsonArray()) {
                    JsonArray array = object.getAsJsonArray("list");
                    Gson gson = new Gson();
                    for (JsonElement element : array) {
                        ServiceNumsInfo info = gson.fromJson(element, ServiceNumsInfo.class);
                        if (info != null) {
                            infos.add(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    // ---------------------------------------------------------------- countries

    /** The country list, one "flag code points#section letter#name#+calling code" per entry. */
    public static String[] getCountryCodes(Context context) {
        return context.getResources().getStringArray(R.array.country_codes_array);
    }

    /**
     * The calling code (digits, no "+") of the SIM's country, else of the network's, else of the
     * device's locale; "" when none is known.
     */
    public static String getDeviceCountryCode() {
        String iso = "";
        try {
            Context context = CallRecorderApplication.getInstance();
            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    iso = telephonyManager.getSimCountryIso();
                    if (TextUtils.isEmpty(iso)) {
                        iso = telephonyManager.getNetworkCountryIso();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(iso)) {
            return "";
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
        return code > 0 ? String.valueOf(code) : "";
    }

    // ---------------------------------------------------------------- pictures and files

    /** Reads the picture at the uri scaled down to about the requested size (never below it). */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        if (boundsStream == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            boundsStream.close();
        }
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    /** A copy of the picture with rounded corners of the given radius in pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A file holding what the uri points at: the file itself for a file uri, else a copy in the
     * cache folder under the document's name. Null when it cannot be read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = "upload_" + System.currentTimeMillis();
        }
        File out = new File(context.getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
