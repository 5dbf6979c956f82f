/*
 * Static helpers for a call-recording app that fall into a few groups: reading package, device,
 * network and locale details; deciding whether a call is recorded, which combines a stored
 * preference with database lookups and the caller's contact name; building and posting
 * notifications, creating each channel just before posting on Android O and later; and launching
 * popup activities and an accessibility prompt. The two popup launchers go through
 * startActivitySafely. Many methods catch exceptions and return "", false, null or -1 instead of
 * throwing. The static channelId field is shared by showRecordingNotification and
 * createDialToRecordNotification, while the other notification builders declare their own local
 * channel ids.
 */
package call.recorder.callrecorder.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.commons.security.AppInfo;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.entity.SpecialContact;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.SettingsKeys;
import call.recorder.callrecorder.modules.broadcast.CompletedBroadcastReceiver;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.PopupWindowActivity;
import call.recorder.callrecorder.modules.main.PopupWindowForPremActivity;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;

import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Common utility methods
 * 
 */
public class CommonUtils {
	/**
	 * Tag for the Log.e calls in this class. It is derived from the class object, so it stays
	 * correct if the class is renamed.
	 */
	private static final String						logTag				= CommonUtils.class.getSimpleName();
	/**
	 * Channel id read by showRecordingNotification (high importance) and
	 * createDialToRecordNotification (low importance). Both register a channel under this same id.
	 * The later notification builders shadow it with local "channel01" and "channel02" values.
	 */
	private static String channelId = "cr channel";

	/**
	 * Throwing here means the class is used only through its static methods, even if the
	 * constructor is reached by reflection.
	 */
	private CommonUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Get app version name represent for user display
	 * 
	 * @param context
	 * @return app version name
	 */
	public static String getVersionName(final Context context) {
		// Looks up this app's own package with no extra flags. A NameNotFoundException is logged
		// and the method falls through to return null.
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e(logTag, e.getMessage());
		}
		return null;
	}

	/**
	 * Get app version code
	 * 
	 * @param context
	 * @return app version code
	 */
	public static int getVersionCode(final Context context) {
		// Does the same lookup as getVersionName but returns the integer versionCode. On failure
		// it returns -1, so callers can test for a negative value.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(logTag, e.getMessage());
			return -1;
		}
	}

	/**
	 * Get phone model information
	 * 
	 * @param ctx
	 * @return device information string
	 */
	public static String getDeviceInfo(Activity ctx) {
		// Because the result starts empty, any exception below yields "" rather than a partly
		// built string.
		String strDeviceInfo = "";
		try {
			int sdk = Build.VERSION.SDK_INT;
			String model = Build.MODEL;
			String version = getVersionName(ctx);
			String appId = AppInfo.getOsVersion();

			// Measures the activity's default display in pixels, so a 1080 by 2340 screen gives
			// the text "1080x2340".
			DisplayMetrics dm = new DisplayMetrics();
			ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
			String resolution = dm.widthPixels + "x" + dm.heightPixels;
			String countryName = getCountryName(ctx);

			String appName = ctx.getResources().getString(R.string.app_name);
			// Produces text of the form "<app name>[ Android : <AppInfo.getOsVersion> / <model> /
			// <SDK int> / <WxH> / <versionName> / <country> ]". A null versionName appears as the
			// word null.
			StringBuffer bufDevInfo = new StringBuffer(appName + "[ Android : " + appId + " / " + model + " / " + sdk + " / "
					+ resolution + " / " + version + " / " + countryName + " ]");
			strDeviceInfo = bufDevInfo.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strDeviceInfo;
	}

	/**
	 * get country name
	 * 
	 * @return country name
	 */

	private static String getCountryName(Context ctx) {
		// Stays "" when the telephony lookup throws or the network country ISO is null.
		String strCountryName = "";
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getNetworkCountryIso();
			if (countryCode != null) {
				// Builds a Locale with an empty language and the ISO code as the country, so "de"
				// displays as "Germany" under an English default locale. An empty ISO code, for
				// example with no network, gives an empty name, and the next step then falls back
				// to the default locale's country.
				strCountryName = new Locale("", countryCode).getDisplayCountry();
				if (TextUtils.isEmpty(strCountryName)) {
					strCountryName = Locale.getDefault().getDisplayCountry();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strCountryName;
	}

	/**
	 * Match sign '%' represent several character and '_' represent only one
	 * character . Escape character =''
	 * 
	 * @param text
	 * @return String
	 */
	public static String toLikePattern(String text) {

		// A null input returns null and an empty input returns "", both before any character is
		// examined.
		if (text == null)
			return null;

		if (text.length() == 0)
			return "";

		// Converts a user wildcard pattern into a SQL LIKE fragment. '*' becomes '%' and '?'
		// becomes '_'. A single quote is doubled for SQL string literals, and a literal '%' gets a
		// backslash. For example, "it's*" becomes "it''s%".
		StringBuffer sql = new StringBuffer();
		char[] tmp = text.toCharArray();

		for (int i = 0; i < tmp.length; i++) {
			switch (tmp[i]) {
			case '*':
				sql.append("%");
				break;
			case '?':
				sql.append("_");
				break;
			case '\'':
				sql.append("''");
				break;
			case '%':
				sql.append("\\%");
				break;
			case '\\':
				// The pre-increment consumes the escaped character. A trailing backslash has
				// nothing to escape, so the whole result becomes null, as in "abc\".
				if (++i >= tmp.length) return null;
				// "\*" and "\?" emit the literal character without its wildcard meaning, so "a\*"
				// yields "a*".
				if (tmp[i] == '*' || tmp[i] == '?') {
					sql.append(tmp[i]);
				} else if (tmp[i] == '\\') {
					// An escaped backslash is emitted as two backslashes. A backslash before any
					// other character, as in "\%", makes the whole result null.
					sql.append("\\");
					sql.append(tmp[i]);
				} else {
					return null;
				}
				break;

			default:
				sql.append(tmp[i]);
			}
		}

		return sql.toString();
	}

	/**
	 * Get current time
	 * 
	 * @return current time
	 */
	public static String getCurrentTime() {
		// Formats the current moment in the default time zone as a 19-character string in the
		// pattern yyyy-MM-dd HH:mm:ss. A new formatter is built per call, so no SimpleDateFormat
		// instance, which is not thread-safe, is shared between callers.
		Date date = new Date();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date).trim();
	}

	/**
	 * format time
	 * 
	 * @param time
	 * @return formatted time
	 */

	public static String formatTime(long time) {
		// The argument is epoch milliseconds. Seconds are dropped, so two times within the same
		// minute format identically.
		Date date = new Date(time);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date).trim();
	}

	/**
	 * Parse string format date
	 * 
	 * @param pattern
	 * @param source
	 * @return parsed date, or the current date on failure
	 */
	public static Date parseDate(String pattern, String source) {
		Date date;
		try {
			// Only ParseException is caught, and an unparsable source returns the current date and
			// time rather than null. An invalid pattern throws IllegalArgumentException from the
			// constructor, which is not caught here.
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			date = dateFormat.parse(source);
		} catch (ParseException ex) {
			Log.e(logTag, ex.getMessage());
			date = new Date();
		}
		return date;
	}

	/**
	 * start popup window
	 * 
	 * @param ctx
	 * @param song
	 */
	public static void startPopupWindow(Context ctx, Song song) {
		try {
			Intent intent = new Intent();
			intent.setClass(ctx, PopupWindowActivity.class);
			// FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context such as a
			// service or receiver, and FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
			// it. The popup replaces any existing task for that activity and is kept out of the
			// recents list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The Song is attached under the key "current_click_song".
			intent.putExtra("current_click_song", song);
			startActivitySafely(ctx, intent);
			// The analytics event is logged only after startActivitySafely returns. If the start
			// throws, the catch block skips the event.
			AnalyticsLogger.logEvent(ctx, "callasis_prepare");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start premium popup window
	 * 
	 * @param ctx
	 * @param song
	 */
	public static void startPremiumPopupWindow(Context ctx, Song song) {
		try {
			Intent intent = new Intent();
			// Uses the same flags and extra as startPopupWindow but targets the premium popup, and
			// it logs no analytics event.
			intent.setClass(ctx, PopupWindowForPremActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("current_click_song", song);

			startActivitySafely(ctx, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show or cancel the recording notification.
	 * 
	 * @param context
	 * @param isShowRecordingNotification
	 */
	@SuppressLint("NewApi")
	public static void showRecordingNotification(Context context, boolean isShowRecordingNotification) {
		// Notification id 0 is used both to post and to cancel, so the false branch removes only
		// the notification that the true branch posted.
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (isShowRecordingNotification) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context.getResources().getString(R.string.shake_notification_tips))
					.setSmallIcon(R.drawable.ic_status_shake_recording)
					.setAutoCancel(true);

			// Creating a channel whose id already exists does not add a second channel, so
			// repeating this on every call is allowed. Before Android O no channel is needed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(
						channelId,
						"CallRecorder",
						NotificationManager.IMPORTANCE_HIGH);
				mNotifyMgr.createNotificationChannel(mChannel);
				builder.setChannelId(channelId);
			}

			mNotifyMgr.notify(0, builder.build());
		} else {
			mNotifyMgr.cancel(0);
		}
	}

	/**
	 * Vibrate for one second if the device has a vibrator.
	 * 
	 * @param context
	 */
	public static void vibrate(final Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 1000 ms, and only when the hardware reports a vibrator.
		if (vibrator.hasVibrator()) {
			vibrator.vibrate(1000);
		}
	}

	/**
	 * Decide whether a call with the given number should be recorded.
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param contactName
	 * @return true if the call should be recorded
	 */
	public static boolean shouldRecordCall(final Context context, final String phoneNumber, final String contactName) {
		// unknown or empty numbers are always recorded
		if (TextUtils.isEmpty(phoneNumber) || TextUtils.equals(phoneNumber, context.getString(R.string.unknow))) {
			return true;
		}

		// The "callnumber_source" preference picks the mode. 0 records every number that is not
		// excluded. 1 records only saved contacts. 2 records only unsaved numbers. 3 records only
		// numbers in Special_contacts. The value must be stored as an Integer, or the cast throws;
		// 0 is passed as the fallback.
		int selectedItem = (Integer) PreferenceStore.getValue(context, "callnumber_source", 0);
		boolean isContactInDb = false;
		// Mode 3 returns before the exclusion list is consulted, so an excluded number that is
		// also a special contact is still recorded.
		if (selectedItem == 3) {
			SpecialContact specialContact = new SpecialContact();
			String pNumber = phoneNumber;
			// Strips '*', '-', '+' and spaces before the lookup, so "+1 555-0100" is matched as
			// "15550100". Parentheses and other characters are kept.
			pNumber = pNumber.replaceAll("\\*", "");
			pNumber = pNumber.replaceAll("\\-", "");
			pNumber = pNumber.replace("+", "");
			pNumber = pNumber.replaceAll(" ", "");
			specialContact.contactPhone = pNumber;
			isContactInDb = RecordDao.hasMatchingRows(context,
				"Special_contacts", null, "contact_phone=?", new String[] { specialContact.contactPhone },
				null);
			return isContactInDb;
		}

		// -> judge if the contacts in the exclude contacts list
		ExcludedContact contact = new ExcludedContact();
		// The exclusion lookup uses the number exactly as received, without the normalization
		// applied in mode 3.
		contact.contactPhone = phoneNumber;
		isContactInDb = RecordDao.hasMatchingRows(context, "Exclude_contacts", null, "contact_phont=?",
			new String[] { contact.contactPhone }, null);
		// In every mode other than 3, an excluded number is never recorded.
		if (isContactInDb) {
			return false;
		}

		// if record all calls
		if (selectedItem == 0) {
			return true;
		}

		// judge the calling number is saved in the phone book or not
		isContactInDb = !TextUtils.isEmpty(contactName) && !TextUtils.equals(phoneNumber, context.getString(R.string.unknow));

		// do not record saved numbers in mode 2, or unsaved numbers in mode 1
		return !(selectedItem == 2 && isContactInDb || selectedItem == 1 && !isContactInDb);
	}

	/**
	 * Read asset file.
	 * 
	 * @return file content
	 */
	public static String readAssetFile(Context context, String fileName) {
		// Each line gets "\n" appended, so content without a final newline still ends with one. A
		// missing asset returns "", and a read error partway through returns the lines read so
		// far.
		String result = "";
		BufferedReader bufReader = null;
		InputStreamReader in = null;

		try {
			in = new InputStreamReader(context.getResources().getAssets().open(fileName));
			bufReader = new BufferedReader(in);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line + "\n";

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the BufferedReader first, which closes the reader it wraps. The second close
			// then finds an already closed stream.
			try {
				if (bufReader != null) {
					bufReader.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Check whether the active network connected
	 * 
	 * @param context
	 * @return true if wifi or mobile network is connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Wi-Fi is checked first, and the mobile check runs only when Wi-Fi is not connected.
		// Other transports, such as Ethernet, are not considered and give false.
		return isWifiConnected(context) || isMobileConnected(context);
	}

	/**
	 * check whether connected to Wifi
	 * 
	 * @param context
	 * @return true if connected to wifi network
	 */
	public static boolean isWifiConnected(Context context) {

		boolean isConnected = false;

		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo infos = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isConnected = infos.isConnected();
		} catch (Exception e) {
			// ignore getNetworkInfo may throws NullPointException.
		}

		return isConnected;
	}

	/**
	 * check Mobile network is valid or not
	 * 
	 * @param context
	 * @return true if mobile connected
	 */
	public static boolean isMobileConnected(Context context) {
		boolean isConnected = false;
		try {

			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo infos = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// On a device with no mobile radio, getNetworkInfo returns null. The resulting
			// exception is logged and the method returns false.
			isConnected = infos.isConnected();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	/**
	 * return account Email list
	 * 
	 * @param context
	 * @return account list
	 */
	public static ArrayList getAccountEmails(Context context) {
		// Returns a raw list of account-name Strings. Only names matching Patterns.EMAIL_ADDRESS
		// are kept, so a username-style account is skipped. The same address registered under two
		// account types appears twice.
		ArrayList emails = new ArrayList();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(context);
		// Only accounts visible to this app are returned, and the set depends on the granted
		// permissions and the Android version.
		Account[] accounts = accountManager.getAccounts();
		if (accounts != null && accounts.length > 0) {
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					emails.add(account.name);
				}
			}
		}
		return emails;
	}

	/**
	 * Get the first launch time, storing the current time if none is saved yet.
	 * 
	 * @param context
	 * @return first launch time in milliseconds
	 */
	public static long getFirstLaunchTime(Context context) {
		// 0 marks "not stored yet". The fallback is passed as 0L so the cast to Long succeeds on a
		// fresh install. The first call stores the current time, and every later call returns that
		// stored value unchanged.
		long launchTime = (Long) PreferenceStore.getValue(context, "first_launch_time", 0L);
		if (launchTime == 0L) {
			launchTime = System.currentTimeMillis();
			PreferenceStore.putValue(context, "first_launch_time", launchTime);
		}
		return launchTime;
	}

	/**
	 * Create and show the ongoing dial-to-record notification.
	 * 
	 * @param context
	 */
	public static Notification createDialToRecordNotification(Context context) {
		NotificationManager mNotifyMgr = getNotificationManager(context);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent backIntent = new Intent();
		backIntent.setClass(context, MainActivity.class);
		// Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this same
		// MainActivity intent. showNewRecordingNotification also uses request code 1, but it
		// targets InitActivity, so the two PendingIntents stay distinct.
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		backIntent.putExtra("recordPlan", "localRecord");
		backIntent.putExtra("come_from_notification", true);
		PendingIntent intent = PendingIntent.getActivity(context, 1, backIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The recording switch defaults to true, so the "enabled" tip is shown until the
		// preference is set to false.
		boolean recordSound = (Boolean) PreferenceStore.getValue(context, SettingsKeys.recordSoundKey, true);
		String contentText = recordSound?context.getResources().getString(R.string.callrecorder_enable_recording_notification_tips):context.getResources().getString(R.string.callrecorder_disable_recording_notification_tips);
		builder.setContentText(contentText)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_dial_to_record_white)
				.setContentIntent(intent)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setOngoing(true);

		// On Android O and later, the channel's low importance decides how the notification is
		// presented. The high priority set above affects only older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
							channelId,
							"CallRecorder",
					NotificationManager.IMPORTANCE_LOW);
			mNotifyMgr.createNotificationChannel(notificationChannel);
			builder.setChannelId(channelId);
		}

		Notification notification = builder.build();
		mNotifyMgr.notify(10, notification);
		// The notification is posted under id 10 and also returned, so the caller can reuse the
		// same object.
		return notification;
	}

	/**
	 * Show the notification for a new recording.
	 * 
	 * @param ctx
	 */
	public static void showNewRecordingNotification(Context ctx) {
		// The analytics event is logged first, so it is recorded even if posting the notification
		// later fails.
		AnalyticsLogger.logEvent(ctx, "noti_new_recording_show");

		String channelId = "channel01";
		NotificationManager mNotifyMgr = getNotificationManager(ctx);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_HIGH);
			mChannel.setDescription("");
			mNotifyMgr.createNotificationChannel(mChannel);
		}

		RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_new_record_custom_view);

		Intent backIntent = new Intent();
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		backIntent.setClass(ctx, InitActivity.class);
		backIntent.putExtra("come_from_notification", true);
		backIntent.putExtra("selected_audio_page", true);

		// The tap opens InitActivity with extras selecting the audio page. setAutoCancel removes
		// the notification after that tap.
		PendingIntent intent = PendingIntent.getActivity(ctx, 1, backIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notify2 = new NotificationCompat.Builder(ctx, channelId).setSmallIcon(R.mipmap.callrecorderlogo)
				.setContent(remoteViews)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH).build();

		NotificationManagerCompat manager = NotificationManagerCompat.from(ctx);

		manager.notify(110, notify2);
	}

	/**
	 * Show the record control notification according to the saved record switch.
	 * 
	 * @param context
	 * @return the shown notification
	 */
	public static Notification showRecordControlNotification(Context context) {
		String channelId = "channel02";
		NotificationManager mNotifyMgr = getNotificationManager(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_HIGH);
			mChannel.setDescription("");
			mNotifyMgr.createNotificationChannel(mChannel);
		}
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_record_view);

		// A stored false shows the ic_stop icon with text_restart, and a stored true shows
		// ic_restart with text_stop. This is the inverse of the boolean mapping in
		// showRecordControlNotificationForState.
		boolean switchStatus = (Boolean) PreferenceStore.getValue(context, SettingsKeys.recordSoundKey, true);
		if (switchStatus == false) {
			remoteViews.setImageViewResource(R.id.iv_record_icon, R.drawable.ic_stop);
			remoteViews.setTextViewText(R.id.tv_record_msg, context.getResources().getString(R.string.text_restart));
		} else {
			remoteViews.setImageViewResource(R.id.iv_record_icon, R.drawable.ic_restart);
			remoteViews.setTextViewText(R.id.tv_record_msg, context.getResources().getString(R.string.text_stop));
		}

		Intent intent = new Intent(context, CompletedBroadcastReceiver.class);
		intent.setAction("callrecorder.ACTION_NOTIFICATION_LOCAL_RECORD");
		intent.putExtra("notify_click_key", 2);
		// Request code 2 with FLAG_UPDATE_CURRENT keeps one broadcast PendingIntent and refreshes
		// its extras. Tapping the record_layout view and tapping the notification body both send
		// the same "callrecorder.ACTION_NOTIFICATION_LOCAL_RECORD" broadcast with notify_click_key
		// 2.
		PendingIntent broadcast = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.record_layout, broadcast);

		Notification notify = new NotificationCompat.Builder(context, channelId).setSmallIcon(R.mipmap.callrecorderlogo)
				.setContent(remoteViews)
				.setContentIntent(broadcast)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH).build();

		NotificationManagerCompat manager = NotificationManagerCompat.from(context);

		// Id 120 is shared with showRecordControlNotificationForState, so each post replaces the
		// other's notification rather than adding a second one.
		manager.notify(120, notify);
		return notify;
	}

	/**
	 * Show the record control notification for the given state.
	 * 
	 * @param context
	 * @param currentState
	 * @return the shown notification
	 */
	public static Notification showRecordControlNotificationForState(Context context, boolean currentState) {
		String channelId = "channel02";
		NotificationManager mNotifyMgr = getNotificationManager(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_HIGH);
			mChannel.setDescription("");
			mNotifyMgr.createNotificationChannel(mChannel);
		}
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_record_view);

		// A true currentState gives ic_stop with text_restart. Calling this with the negation of
		// the stored record switch therefore produces the same views as
		// showRecordControlNotification.
		if (currentState == true) {
			remoteViews.setImageViewResource(R.id.iv_record_icon, R.drawable.ic_stop);
			remoteViews.setTextViewText(R.id.tv_record_msg, context.getResources().getString(R.string.text_restart));
		} else {
			remoteViews.setImageViewResource(R.id.iv_record_icon, R.drawable.ic_restart);
			remoteViews.setTextViewText(R.id.tv_record_msg, context.getResources().getString(R.string.text_stop));
		}

		Intent intent = new Intent(context, CompletedBroadcastReceiver.class);
		intent.setAction("callrecorder.ACTION_NOTIFICATION_LOCAL_RECORD");
		intent.putExtra("notify_click_key", 2);
		PendingIntent broadcast = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.record_layout, broadcast);

		Notification notify = new NotificationCompat.Builder(context, channelId).setSmallIcon(R.mipmap.callrecorderlogo)
				.setContent(remoteViews)
				.setContentIntent(broadcast)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH).build();

		NotificationManagerCompat manager = NotificationManagerCompat.from(context);

		manager.notify(120, notify);
		return notify;
	}

	/**
	 * @param context
	 * @return the notification manager
	 */
	private static NotificationManager getNotificationManager(Context context) {
		// Returns the platform NotificationManager, which callers use to register channels before
		// posting.
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return mNotifyMgr;
	}

	/**
	 * check whether locale is Russian
	 * 
	 * @return true if language or country is RU
	 */
	public static boolean isRussianLocale() {
		boolean isLocale = false;
		try {
			Locale locale = Locale.getDefault();
			if (locale == null)
				return false;

			String language = locale.getLanguage();
			language = language.toUpperCase();

			String country = locale.getCountry();
			country = country.toUpperCase();

			// True when either the language is "ru" or the country is "RU". For example, en_RU and
			// ru_UA both match, but en_US does not.
			isLocale = "RU".equals(language) || "RU".equals(country);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLocale;
	}

	/**
	 * check whether locale is Japanese
	 * 
	 * @return true if language is JA
	 */
	public static boolean isJapaneseLocale() {
		boolean isLocale = false;
		try {
			Locale locale = Locale.getDefault();
			if (locale == null)
				return false;

			String language = locale.getLanguage();
			language = language.toUpperCase();

			String country = locale.getCountry();
			country = country.toUpperCase();

			// Only the language is tested, so ja_US matches while en_JP does not. The upper-cased
			// country is computed but not used in the result.
			isLocale = "JA".equals(language);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLocale;
	}

	/**
	 * check whether locale is Indian
	 * 
	 * @return true if country is IN
	 */
	public static boolean isIndianLocale() {
		boolean isLocale = false;
		try {
			Locale locale = Locale.getDefault();
			if (locale == null)
				return false;

			String country = locale.getCountry();
			country = country.toUpperCase();

			// Only the country is tested, so both hi_IN and en_IN match.
			isLocale = "IN".equals(country);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLocale;
	}

	/**
	 * check whether locale is US or Australia
	 * 
	 * @return true if country is US or AU
	 */
	public static boolean isUsOrAustraliaLocale() {
		boolean isLocale = false;
		try {
			Locale locale = Locale.getDefault();
			if (locale == null)
				return false;

			String country = locale.getCountry();
			country = country.toUpperCase();

			// The country must be US or AU, so en_US and en_AU match but en_GB does not.
			isLocale = "US".equals(country) || "AU".equals(country);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLocale;
	}

	/**
	 * check whether the package installed
	 * 
	 * @param context
	 * @param packageName
	 * @return true if package installed
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {

		PackageInfo info = null;
		try {
			// Flags 0 request only basic package info. On Android 11 and later, a package hidden
			// from this app by package visibility rules also throws NameNotFoundException here, so
			// it reports false.
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			// ignore NameNotFoundException
		}
		return info != null;
	}

	/**
	 * check whether the specific Service is running.
	 *
	 * @param context
	 * @param serviceClassName
	 * @return true if service is running
	 */
	public static boolean isServiceRunningByName(Context context, String serviceClassName) {
		boolean result = false;
		try {
			ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Lists at most 300 running services. On Android O and later this call returns only
			// the caller's own services.
			List<ActivityManager.RunningServiceInfo> runningServiceInfos = myManager.getRunningServices(300);
			if (runningServiceInfos == null) {
				return result;
			}

			for (int i = 0; i < runningServiceInfos.size(); i++) {
				// Compares only the class name, not the package. A null serviceClassName throws
				// inside the try block, and the method returns false.
				if (serviceClassName.equals(runningServiceInfos.get(i).service.getClassName())) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * check is Service running in the process
	 * 
	 * @param ctx
	 * @param cls
	 * @return true if service is running in current process
	 */
	public static boolean isServiceRunningInProcess(Context ctx, Class<?> cls) {
		ComponentName component = new ComponentName(ctx, cls);
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = null;
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
		}

		if (runningServiceInfos == null) {
			return false;
		}

		boolean result = false;
		for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
			// A service matches only when both its component, meaning package and class, and its
			// process id match. The same service running in another process of the app returns
			// false.
			if (serviceInfo.service.equals(component) && serviceInfo.pid == android.os.Process.myPid()) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * show keyboard
	 * 
	 * @param view the focus view
	 */
	public static void showKeyboard(View view) {
		if (view == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Flags 0 request an ordinary show with no implicit or forced option. The call has
				// an effect only when the view can take input.
				imm.showSoftInput(view, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hide keyboard
	 * 
	 * @param view the focus view
	 */
	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Uses the view's window token. A view that is not attached has no token, and then
				// no keyboard is hidden.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * check any app in the package list installed or not
	 * 
	 * @param context
	 * @return true if installed
	 */
	public static boolean hasInstalledCheckedApp(Context context) {
		boolean hasInstalled = false;

		// Returns true at the first package name from the check_app_info array that is installed.
		// An empty array returns false without any lookup.
		String[] appArray = context.getResources().getStringArray(R.array.check_app_info);
		if (appArray == null || appArray.length == 0) {
			return hasInstalled;
		} else {
			for (int i = 0; i < appArray.length; i++) {
				if (isPackageInstalled(context, appArray[i])) {
					hasInstalled = true;
					break;
				}
			}
		}

		return hasInstalled;
	}

	/**
	 * Add alert dialog for accessibility settings.
	 * 
	 * @param activity
	 */
	public static void showAccessibilityDialog(final Activity activity) {
		try {
			// If the call accessibility service is already enabled, the method returns before any
			// dialog is built.
			if (AccessibilityUtils.isAccessibilityServiceEnabled(activity,
				CallAccessibilityService.class.getName())) {
				return;
			}

			LayoutInflater inflater = LayoutInflater.from(activity);
			final View view = inflater.inflate(R.layout.accessibility_refuse_dialog, null);
			TextView cancelTextView = (TextView) view.findViewById(R.id.cancel);
			TextView yesTextView = (TextView) view.findViewById(R.id.yes);
			final String enableStr = activity.getString(R.string.dialog_enable);
			yesTextView.setText(enableStr);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(view);
			final AlertDialog dlg = builder.create();
			// Touching outside does not close the dialog. Together with the key listener below,
			// this leaves the two buttons as the only way to dismiss it.
			dlg.setCanceledOnTouchOutside(false);

			cancelTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					AnalyticsLogger.logEvent(activity.getApplicationContext(), "number_failed_access_ignore");
				}
			});
			yesTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					AnalyticsLogger.logEvent(activity.getApplicationContext(), "number_failed_access_enable");
					AccessibilityUtils.openAccessibilitySettings(activity);
				}
			});
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true on the back key's ACTION_UP consumes the event that the
					// dialog's back handling relies on, so the back key does nothing. Every other
					// key is passed on.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								return true;
						}
					}
					return false;
				}
			});
			if (activity instanceof Activity) {
				// A dialog is shown only for an activity that is not finishing, because showing it
				// with a finishing activity's window can fail. In that case no "show" event is
				// logged either.
				if (!activity.isFinishing()) {
					dlg.show();
					AnalyticsLogger.logEvent(activity.getApplicationContext(), "number_failed_access_show");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start an activity through the SafeDK-instrumented call path.
	 * 
	 * @param context
	 * @param intent
	 */
	public static void startActivitySafely(Context context, Intent intent) {
		// Writes a fixed debug line through the SafeDK Logger before the null check, so the line
		// is logged even when a null intent returns without starting anything. A non-activity
		// context needs FLAG_ACTIVITY_NEW_TASK on the intent, and both popup launchers set it.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
