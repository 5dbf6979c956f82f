// Stand-in for the caller-ID SDK's missing com.calldorado.android.notifications.ReminderTask: sets
// a call-back reminder for a number: an alarm at the given time that makes ActionReceiver post a
// notification ("Call back <name or number>") which opens the dialler.
package com.calldorado.android.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calldorado.android.DebugLog;
import com.calldorado.android.actionreceiver.ActionReceiver;
import com.calldorado.data.Item;
import com.calldorado.data.Search;

public class ReminderTask extends AsyncTask<Void, Void, Void> {

    public static final String ACTION_REMINDER = "com.calldorado.android.intent.REMINDER";

    private final Context context;
    private final String phoneNumber;
    private final long reminderTime;
    private final String name;

    public ReminderTask(Context context, String phoneNumber, long reminderTime, Search search) {
        this.context = context.getApplicationContext();
        this.phoneNumber = phoneNumber;
        this.reminderTime = reminderTime;
        String found = null;
        if (Search.hasResults(search)) {
            Item item = search.getItems().get(0);
            found = item.getName();
        }
        this.name = found;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Intent intent = new Intent(context, ActionReceiver.class);
        intent.setAction(ACTION_REMINDER);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("name", name);
        int requestCode = phoneNumber == null ? 0 : phoneNumber.hashCode();
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, pending);
        DebugLog.log("ReminderTask", "reminder for " + phoneNumber + " at " + reminderTime);
        return null;
    }
}
