// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.CardViews.CallLogItem: one
// call of the call log (type as in CallLog.Calls: 1 incoming, 2 outgoing, 3 missed).
package com.calldorado.android.ui.CardViews;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

public class CallLogItem {

    private String name;
    private final int type;
    private final String phoneNumber;
    private final long date;
    private final String duration;

    public CallLogItem(String name, int type, String phoneNumber, long date, String duration) {
        this.name = name == null ? "" : name;
        this.type = type;
        this.phoneNumber = phoneNumber;
        this.date = date;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    /** "Today", "Yesterday" or the date. */
    public String getDateText(Context context) {
        return DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /** The time of day in the user's 12- or 24-hour format. */
    public String getTimeText(Context context) {
        return DateFormat.getTimeFormat(context).format(date);
    }
}
