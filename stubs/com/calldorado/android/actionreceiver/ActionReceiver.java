// Stand-in for the caller-ID SDK's missing com.calldorado.android.actionreceiver.ActionReceiver:
// the SDK's receiver. Once Calldorado.initialize has run, phone-state broadcasts drive the caller
// window (common.WicHandler): ringing or an outgoing call shows it, idle ends the call.
// MAKE_CALL (sent by the caller window after its SMS dialog) opens the aftercall, and REMINDER
// (set by ReminderTask) posts the call-back notification.
package com.calldorado.android.actionreceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import localization.LocalizedStrings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.R;
import com.calldorado.android.notifications.ReminderTask;

import common.WicHandler;

public class ActionReceiver extends BroadcastReceiver {

    public static final String ACTION_MAKE_CALL = "com.calldorado.android.intent.MAKE_CALL";
    private static final String CHANNEL_ID = "calldorado_reminders";
    private static String outgoingNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_MAKE_CALL:
                WicHandler.getInstance(context).startAftercall();
                break;
            case ReminderTask.ACTION_REMINDER:
                showReminder(context, intent.getStringExtra("phoneNumber"), intent.getStringExtra("name"));
                break;
            case Intent.ACTION_NEW_OUTGOING_CALL:
                outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                if (!CalldoradoApplication.getInstance(context).getClientConfig().isSdkInitialized()) {
                    return;
                }
                onPhoneState(context, intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                break;
            default:
                break;
        }
    }

    private void onPhoneState(Context context, String state, String incomingNumber) {
        DebugLog.log("ActionReceiver", "phone state " + state);
        WicHandler handler = WicHandler.getInstance(context);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (!TextUtils.isEmpty(incomingNumber)) {
                handler.onCallStarted(incomingNumber, false);
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (outgoingNumber != null) {
                handler.onCallStarted(outgoingNumber, true);
                outgoingNumber = null;
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            handler.onCallEnded();
        }
    }

    private void showReminder(Context context, String phoneNumber, String name) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    LocalizedStrings.getInstance(context).reminderTitle, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        PendingIntent pending = PendingIntent.getActivity(context, 0, dial,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String who = TextUtils.isEmpty(name) ? phoneNumber : name;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.callrecorderlogo)
                .setContentTitle(String.format(LocalizedStrings.getInstance(context).reminderNotificationTitle, who))
                .setContentText(phoneNumber)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(phoneNumber == null ? 0 : phoneNumber.hashCode(), builder.build());
    }
}
