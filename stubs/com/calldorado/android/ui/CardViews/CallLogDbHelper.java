// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.CardViews.CallLogDbHelper: how
// often the last-call card showed each number (table tbl_call_log of "calldorado_call_log.db"). A
// number shown 3 times rests for a week before it may show again.
package com.calldorado.android.ui.CardViews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallLogDbHelper extends SQLiteOpenHelper {

    public static final long REST_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private static CallLogDbHelper instance;

    private CallLogDbHelper(Context context) {
        super(context, "calldorado_call_log.db", null, 1);
    }

    public static synchronized CallLogDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_call_log (phonenumber TEXT PRIMARY KEY, shown_count INTEGER DEFAULT 0, "
                + "time_stamp INTEGER, shown_on_aftercall INTEGER, call_log_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean containsNumber(String number) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM tbl_call_log WHERE phonenumber = ?", new String[]{number});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public int getShownCount(String number) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT shown_count FROM tbl_call_log WHERE phonenumber = ?", new String[]{number});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Whether the number's rest since it was last counted (time_stamp) is over. */
    public boolean canShowAgain(String number, long now) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT time_stamp FROM tbl_call_log WHERE phonenumber = ?", new String[]{number});
        try {
            return !cursor.moveToFirst() || now - cursor.getLong(0) >= REST_MILLIS;
        } finally {
            cursor.close();
        }
    }

    /** Starts the number's count again from now. */
    public void updateLastShown(String number, long now) {
        ContentValues values = new ContentValues();
        values.put("shown_count", 0);
        values.put("time_stamp", now);
        getWritableDatabase().update("tbl_call_log", values, "phonenumber = ?", new String[]{number});
    }
}
