/*
 * Builds a card that shows the single most relevant recent call for one phone number, taken from
 * the device call log for the last three days. The constructor screens out hidden numbers, then
 * initView inflates the layout, adds a 50dp phone-book image and adds at most one call row.
 * getCallLogList must run before filterCallLogs, because it fills recentCalls, which
 * wasCalledAfter reads to spot calls that were returned. filterCallLogs picks the row and records
 * in tbl_call_log how often and when the number was shown, so repeat appearances can be held back.
 * createLog ends false whenever no row is built, and getCreateLog reports that to the caller.
 */
package com.calldorado.android.ui.CardViews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import localization.LocalizedStrings;

import com.calldorado.android.DebugLog;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CardCallLog extends LinearLayout {

    private final static String TAG = "CardCallLog";

    /**
     * Optional; when null, the card gets no click handler.
     */
    private AcContentViewListener listener;

    public interface AcContentViewListener {
        void onCallLogClick(String phoneNumber);
    }

    private LinearLayout callLogContainer;
    private Context context;
    private TextView headerView;
    private String name;
    private String phoneNumber;
    private FrameLayout imageContainer;

    /**
     * Starts true and is cleared on a hidden number, an empty call-log query or an empty filter
     * result; nothing sets it back to true.
     */
    private boolean createLog = true;

    /**
     * Holds only incoming and outgoing calls (codes 1 and 2) from the latest getCallLogList run;
     * wasCalledAfter scans it to decide whether the number was reached again after a given call.
     */
    private ArrayList<CallLogItem> recentCalls = new ArrayList<>();


    /**
     * For a hidden number no layout is inflated, so the view stays empty and getCreateLog returns
     * false.
     */
    public CardCallLog(Context context, String phoneNumber, String name, AcContentViewListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.phoneNumber = phoneNumber;
        this.name = name;

        if (isHiddenNumber(phoneNumber)) {
            DebugLog.log(TAG, "Private number, not creating calllogs");
            createLog = false;
        } else {
            initView();

        }
    }

    private void initView() {
        View rootView = View.inflate(context, R.layout.call_log_view, null);
        headerView = (TextView) rootView.findViewById(R.id.header_view);
        imageContainer = (FrameLayout) rootView.findViewById(R.id.image_container);

        callLogContainer = (LinearLayout) rootView.findViewById(R.id.call_log_list);

        // addLastCallItem writes into headerView and callLogContainer, so the lookups above must
        // come first.
        addPhoneBookImage();

        addLastCallItem();

        // The handler reads the phoneNumber field when tapped, not when it is attached, so it
        // reports whatever value addLastCallItem left there.
        if (listener != null) {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCallLogClick(phoneNumber);
                }
            });
        }

        addView(rootView);
    }

    /**
     * Queries, then filters, then inflates at most one row, because filterCallLogs returns at most
     * one item.
     */
    private void addLastCallItem() {
        ArrayList<CallLogItem> list = getCallLogList();
        if (!list.isEmpty()) {
            list = filterCallLogs(list);

            if (!list.isEmpty()) {
                CallLogItem callLogItem = list.get(0);

                if (callLogItem != null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RelativeLayout itemView;

                    // Widths that DisplayUtils reports as 480 or narrower get the compact layout;
                    // for example, 480 picks the small layout and 481 the regular one.
                    boolean isSmall = DisplayUtils.getScreenWidth(context) <= 480;

                    if (isSmall) {
                        itemView = (RelativeLayout) inflater.inflate(R.layout.call_log_list_item_small, null);
                    } else {
                        itemView = (RelativeLayout) inflater.inflate(R.layout.cdo_call_log_list_item, null);
                    }

                    TextView nameTv = (TextView) itemView.findViewById(R.id.nameTv);
                    TextView phoneNumberTv = (TextView) itemView.findViewById(R.id.phoneNumberTv);
                    TextView dateTv = (TextView) itemView.findViewById(R.id.dateTv);
                    TextView timeOfDayTv = (TextView) itemView.findViewById(R.id.timeOfDay);
                    RelativeLayout phoneIconCont = (RelativeLayout) itemView.findViewById(R.id.phone_icon_container);

                    nameTv.setText(callLogItem.getName());

                    // Code 3 covers both missed and rejected calls as mapped in getCallLogList, so
                    // either one gets the missed-call header; incoming calls get the last-call
                    // header.
                    if (callLogItem.getType() == 3) {
                        headerView.setText(LocalizedStrings.getInstance(context).missedCallHeader);
                    } else {
                        headerView.setText(LocalizedStrings.getInstance(context).lastCallHeader);
                    }

                    phoneNumberTv.setText(callLogItem.getPhoneNumber());
                    phoneNumber = callLogItem.getPhoneNumber();
                    dateTv.setText(callLogItem.getDateText(context));
                    timeOfDayTv.setText(callLogItem.getTimeText(context));

                    setPhoneIcon(phoneIconCont);

                    Typeface font = Typeface.create("sans-serif-regular", Typeface.NORMAL);

                    nameTv.setTypeface(font);
                    phoneNumberTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    dateTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    timeOfDayTv.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));

                    callLogContainer.addView(itemView);
                }
            }
        } else {
            createLog = false;
        }

    }

    /**
     * The icon colour comes from XMLAttributes, and setClickEffect gives the icon touch feedback
     * before it is appended to the container.
     */
    private void setPhoneIcon(RelativeLayout container) {
        SvgFontView phoneIcon = new SvgFontView(context);
        phoneIcon.setIcon("\ue91e");
        phoneIcon.setTextColor(XMLAttributes.getInstance(context).getIconColor());
        DisplayUtils.setClickEffect(context, phoneIcon, true);
        container.addView(phoneIcon);
    }

    private void addPhoneBookImage() {
        // Converts 50dp to pixels and rounds up with Math.ceil, so at density 2.625 the result of
        // 131.25px becomes 132; with a null context both sides are 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(context != null ? (int) Math.ceil(TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().
                        getDisplayMetrics())) : 0,
                context != null ? (int) Math.ceil(TypedValue.
                        applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().
                                getDisplayMetrics())) : 0);

        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.phone_book);
        image.setLayoutParams(params);

        imageContainer.addView(image);
    }

    private ArrayList<CallLogItem> getCallLogList() {

        // Cleared on each run so that repeated calls do not leave stale entries for
        // wasCalledAfter.
        if (recentCalls != null){
            recentCalls.clear();
        }

        // Get all calls
        ArrayList<CallLogItem> callLogList = new ArrayList<>();

        String[] params = new String[]{
                CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
                CallLog.Calls.DURATION};

        String now = String.valueOf(System.currentTimeMillis());
        //259200000 = 3 day
        String moreThanOneWeek = String.valueOf(System.currentTimeMillis() - 259200000);

        DebugLog.log(TAG, "fromDate = " + now + ", toDate = " + moreThanOneWeek);

        // The values fill the selection's placeholders in order: the number, then the lower bound,
        // then the upper bound.
        String[] selectionArgs = {
                phoneNumber, moreThanOneWeek, now
        };

        // NUMBER = ? is an exact string match, so the same number stored in another format is not
        // returned; rows come back newest first.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, params,
                CallLog.Calls.NUMBER + " = ? AND " +
                        CallLog.Calls.DATE + " BETWEEN ? AND ? ", selectionArgs, CallLog.Calls.DATE + " DESC");

        if (cursor != null) {
            DebugLog.log(TAG, "Cursor count " + cursor.getCount());
            int timeColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
            int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int durationColumn = cursor.getColumnIndex(CallLog.Calls.DURATION);

            if (cursor.moveToFirst()) {
                do {
                    int callType = 0;

                    // Maps platform types to local codes: incoming 1, outgoing 2, missed and
                    // rejected both 3, anything else 0, which filterCallLogs never selects.
                    switch (cursor.getInt(typeColumn)) {
                        case CallLog.Calls.INCOMING_TYPE:
                            callType = 1;
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = 2;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            callType = 3;
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            callType = 3;
                            break;
                        default:
                            callType = 0;
                    }

                    // A null cached name becomes empty so that later isEmpty checks need no null
                    // guard.
                    String name = cursor.getString(nameColumn);

                    if (name == null)
                        name = "";

                    // Each item carries the constructor's number rather than a column value,
                    // because the projection does not read NUMBER.
                    CallLogItem item = new CallLogItem(name, callType, phoneNumber, cursor.getLong(timeColumn), cursor.getString(durationColumn));

                    if (callType == 2 || callType == 1) {//logging incoming, outgoing
                        recentCalls.add(item);
                    }

                    callLogList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        DebugLog.log(TAG, "CallLogList size = " + callLogList.size());

        return callLogList;
    }

    /**
     * Walks the newest-first list and keeps at most one item. The first incoming call is held, but
     * a qualifying missed call found later replaces it and ends the loop. A candidate is held back
     * when its number has a shown count of 3 or more or was called back after it. Only if
     * canShowAgain allows it is the candidate kept, and then its last-shown time is refreshed.
     * Example: with [incoming at 100, missed at 50], the missed call counts as called back because
     * recentCalls holds the incoming call at 100; if canShowAgain refuses, the incoming call
     * stays.
     */
    private ArrayList<CallLogItem> filterCallLogs(ArrayList<CallLogItem> logList) {
        CallLogDbHelper dbHelper = CallLogDbHelper.getInstance(context);

        ArrayList<CallLogItem> filteredList = new ArrayList<>();

        for (int i = 0; logList.size() > i; i++) {
            //First incoming call

            if (logList.get(i).getType() == 1 && logList.get(i).getPhoneNumber() != null && !logList.get(i).getPhoneNumber().isEmpty() && filteredList.size() == 0) {
                DebugLog.log(TAG, "incoming call");

                // This is the newest incoming call in the window, so only a later outgoing call
                // can make wasCalledAfter true here.
                if ((dbHelper.containsNumber(logList.get(i).getPhoneNumber()) && dbHelper.getShownCount(logList.get(i).getPhoneNumber()) >= 3) || wasCalledAfter(logList.get(i).getPhoneNumber(), logList.get(i).getDate())) {
                    DebugLog.log(TAG, "Incoming call shown 3 times");
                    //If the call has been shown 3 times or the person was called back, try to show it again.


                    if (dbHelper.canShowAgain(logList.get(i).getPhoneNumber(), Calendar.getInstance().getTimeInMillis())) {
                        DebugLog.log(TAG, "Incoming call new time stamp");
                        //Update the time for last shown
                        dbHelper.updateLastShown(logList.get(i).getPhoneNumber(), Calendar.getInstance().getTimeInMillis());

                        filteredList.add(logList.get(i));
                    }
                } else {
                    filteredList.add(logList.get(i));
                }
            }

            //Then missed calls
            if (logList.get(i).getType() == 3 && logList.get(i).getPhoneNumber() != null && !logList.get(i).getPhoneNumber().isEmpty()) {
                DebugLog.log(TAG, "Missed call");

                if ((dbHelper.containsNumber(logList.get(i).getPhoneNumber()) && dbHelper.getShownCount(logList.get(i).getPhoneNumber()) >= 3) || wasCalledAfter(logList.get(i).getPhoneNumber(), logList.get(i).getDate())) {
                    DebugLog.log(TAG, "Missed call shown 3 times or been called back");
                    //If the call has been shown 3 times or the person was called back, try to show it again.
                    if (dbHelper.canShowAgain(logList.get(i).getPhoneNumber(), Calendar.getInstance().getTimeInMillis())) {
                        DebugLog.log(TAG, "Missed call new time stamp");
                        //Update the time for last shown
                        dbHelper.updateLastShown(logList.get(i).getPhoneNumber(), Calendar.getInstance().getTimeInMillis());

                        // Clearing drops any incoming call held earlier, so a qualifying missed
                        // call wins over it, and the break stops at the newest such missed call.
                        filteredList.clear();
                        filteredList.add(logList.get(i));
                        break;
                    }
                } else {
                    //Otherwise the missed call is shown.
                    filteredList.clear();
                    filteredList.add(logList.get(i));
                    break;
                }
            }
        }

        // Bookkeeping runs only for the chosen item: an existing row gets its name and counters
        // updated, while a new number gets a row with shown_count 1.
        if (!filteredList.isEmpty()) {
            CallLogItem item = filteredList.get(0);

            String number = item.getPhoneNumber();
            String name = "";

            // Insert or update row in database
            if (dbHelper.containsNumber(item.getPhoneNumber())) {
                // Get name from db
                SQLiteDatabase myDataBase = dbHelper.getReadableDatabase();

                // Reads the stored name; if no row matches, name stays empty.
                Cursor cr = myDataBase.rawQuery("SELECT call_log_name FROM tbl_call_log WHERE phonenumber = ?",
                        new String[]{number});

                int nameColumn = cr.getColumnIndex("call_log_name");

                if (cr.moveToFirst()) {
                    name = cr.getString(nameColumn);
                }
                cr.close();


                // if the stored name is empty or a placeholder and a valid name is known, store that name
                if ((name.isEmpty() || name.equals(LocalizedStrings.getInstance(context).privateCallerName.replaceAll("\\p{P}", ""))) && isValidNumber(item.getPhoneNumber()) && !TextUtils.isEmpty(this.name)
                        && !this.name.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName) && !this.name.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateCallerName)) {
                    String nameToDb = this.name;

                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();

                    DebugLog.log("CallLogDbHelper", "Name = " + nameToDb);
                    values.put("call_log_name", nameToDb);

                    db.update("tbl_call_log", values, "phonenumber = ?", new String[]{number});

                    item.setName(this.name);
                }

                //If the current name is empty, use the stored name
                if ((item.getName().isEmpty()) && !name.isEmpty()) {
                    item.setName(name);
                }

                DebugLog.log(TAG, "Number exists");
                //Update time and shown count
                long newdate = Calendar.getInstance().getTimeInMillis();

                // Stays false when no row is read, and in that case the count is incremented.
                boolean inRange = false;


                Cursor timeCursor = dbHelper.getReadableDatabase().rawQuery("SELECT shown_on_aftercall FROM tbl_call_log WHERE phonenumber = ?",
                        new String[]{number});

                if (timeCursor != null) {
                    int dateColumn = timeCursor.getColumnIndex("shown_on_aftercall");

                    if (timeCursor.moveToFirst()) {

                        long currentDate = timeCursor.getLong(dateColumn);

                        long diff = newdate - currentDate;
                        DebugLog.log("CallLogDbHelper", "checkTime newdate  = " + newdate);
                        DebugLog.log("CallLogDbHelper", "checkTime currentDate  = " + currentDate);
                        DebugLog.log("CallLogDbHelper", "checkTime diff  = " + diff);
                        // Integer division truncates, so a gap of 30 minutes 59 seconds gives min
                        // 30 and still counts as in range, while 31 minutes does not.
                        long min = diff / (60 * 1000);
                        DebugLog.log("CallLogDbHelper", "checkTime min  = " + min);

                        // 30 min time
                        if (min <= 30) {
                            inRange = true;
                        }
                        DebugLog.log("CallLogDbHelper", "inRange = " + inRange);
                    }
                    timeCursor.close();
                }

                // Showings within 30 minutes of the last recorded one count only once. For
                // example, a last showing 20 minutes ago leaves shown_count unchanged, while one
                // 45 minutes ago raises it, say from 2 to 3. That update also resets
                // shown_on_aftercall to now, and the count of 3 or more is what the check in the
                // loop tests.
                if (!inRange) {
                    //increase shown count
                    int timeShown = dbHelper.getShownCount(number);

                    DebugLog.log(TAG, "timeShown = " + timeShown);

                    timeShown++;

                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    ContentValues valuesCount = new ContentValues();

                    DebugLog.log("CallLogDbHelper", "Time shown = " + timeShown);
                    valuesCount.put("shown_count", timeShown);

                    db.update("tbl_call_log", valuesCount, "phonenumber = ?", new String[]{number});

                    // Update time stamp
                    long afterCallDate = Calendar.getInstance().getTimeInMillis();

                    SQLiteDatabase dbTime = dbHelper.getWritableDatabase();

                    ContentValues afterCallValue = new ContentValues();
                    afterCallValue.put("shown_on_aftercall", afterCallDate);

                    dbTime.update("tbl_call_log", afterCallValue, "phonenumber = ?", new String[]{number});
                }
            }
            //If phone number doesn't exist
            else {
                DebugLog.log(TAG, "Number doesn't exists");

                // Only a nameless item gets a name here. For a number that passes isValidNumber it
                // is the passed-in name, with an empty or placeholder name replaced by the default
                // caller name stripped of punctuation. For a number that fails isValidNumber it is
                // that stripped default.
                if (item.getName().isEmpty()) {

                    if (isValidNumber(item.getPhoneNumber())) {
                        if (TextUtils.isEmpty(this.name) || this.name.equalsIgnoreCase(LocalizedStrings.getInstance(context).defaultCallerName) || this.name.equalsIgnoreCase(LocalizedStrings.getInstance(context).privateCallerName)) {
                            this.name = LocalizedStrings.getInstance(context).defaultCallerName.replaceAll("\\p{P}", "");
                        }

                        item.setName(this.name);
                    } else {
                        item.setName(LocalizedStrings.getInstance(context).defaultCallerName.replaceAll("\\p{P}", ""));
                    }

                }

                long newdate = Calendar.getInstance().getTimeInMillis();
                long afterCallDate = Calendar.getInstance().getTimeInMillis();

                String nameToDb = item.getName();

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                // time_stamp and shown_on_aftercall both start at the current time, and
                // shown_count starts at 1 for this first showing.
                values.put("phonenumber", number);
                values.put("shown_count", 1);
                values.put("time_stamp", newdate);
                values.put("shown_on_aftercall", afterCallDate);
                values.put("call_log_name", nameToDb);

                db.insert("tbl_call_log", null, values);
            }

            DebugLog.log(TAG, "number in list = " + filteredList.get(0).getPhoneNumber());
        } else {
            // An empty result means every candidate was held back or none matched, so the card
            // reports that it has nothing to show.
            createLog = false;
        }

        return filteredList;
    }

    /**
     * Linear scan of recentCalls; the comparison is strict, so a call at exactly callTime does not
     * count, and an empty list gives false.
     */
    private boolean wasCalledAfter(String phoneNumber, long callTime) {
        boolean wasCalledAfter = false;

        int size = recentCalls.size();

        for (int i = 0; size > i; i++) {
            if (recentCalls.get(i).getPhoneNumber().equals(phoneNumber) && callTime < recentCalls.get(i).getDate()) {
                wasCalledAfter = true;
                break;
            }
        }

        return wasCalledAfter;
    }


    /**
     * Returns true when two country-code lookups for the number give equal strings; any exception,
     * including one raised by a null code, is logged and yields false.
     */
    private boolean isValidNumber(String number) {
        try {
            String countryCode = DisplayUtils.getCountryCode(context, number);

            String countryCodeU = DisplayUtils.getCountryCode(context, number);

            // a number counts as valid when its country code can be looked up
            return countryCode.equals(countryCodeU);
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Treats null, the empty string and the exact strings -1, (-1), -2 and (-2) as hidden;
     * anything else, even a non-numeric string, is not hidden.
     */
    private static boolean isHiddenNumber(String number) {

        if (number == null || number.length() == 0 || number.compareTo("-1") == 0
                || number.compareTo("(-1)") == 0 || number.compareTo("-2") == 0
                || number.compareTo("(-2)") == 0) {
            DebugLog.log(TAG, "phone is hidden");
            return true;
        } else {
            DebugLog.log(TAG, "phone is not hidden, it's = " + number);
            return false;
        }

    }

    /**
     * Callers check this after construction to learn whether a call row was built; it is false for
     * a hidden number, for no calls in the window, and when every call was filtered out.
     */
    public boolean getCreateLog() {
        return createLog;
    }
}
