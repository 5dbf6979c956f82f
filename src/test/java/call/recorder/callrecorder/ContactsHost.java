package call.recorder.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Test stand-in: the phone's contacts provider and call log, which Robolectric lacks, in one in-memory
 * database. A contact has one number; PhoneLookup finds it by that number as written.
 */
public class ContactsHost extends ContentProvider {

    private static SQLiteDatabase db;

    /** An empty phone book and call log (the permission to read them is the test's to grant). */
    public static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table phones (_id integer primary key, contact_id integer, display_name text, data1 text,"
                + " photo_thumb_uri text, custom_ringtone text, sort_key text)");
        db.execSQL("create view contacts as select contact_id as _id, display_name, photo_thumb_uri from phones");
        db.execSQL("create table calls (_id integer primary key, number text, name text, type integer, date integer,"
                + " duration text)");
        Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsHost.class, CallLog.AUTHORITY);
    }

    /** A contact with one number; its id (the contact's and its number's). */
    public static long add(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        values.put("sort_key", name);
        long id = db.insert("phones", null, values);
        db.execSQL("update phones set contact_id = _id where _id = ?", new Object[] {id});
        return id;
    }

    /** A call of the call log (CallLog.Calls type), lasting 42 seconds. */
    public static void addCall(String number, String name, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("type", type);
        values.put("date", date);
        values.put("duration", "42");
        db.insert("calls", null, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return db.query("calls", projection, selection, args, null, null, order);
        }
        String path = uri.getPath();
        String last = uri.getLastPathSegment();
        if (path.startsWith("/phone_lookup/")) {
            return db.query("phones", projection, "data1 = ?", new String[] {last}, null, null, null);
        }
        if (path.startsWith("/contacts")) {
            return last.matches("\\d+") ? db.query("contacts", projection, "_id = " + last, null, null, null, null)
                    : db.query("contacts", projection, selection, args, null, null, order);
        }
        if (last.matches("\\d+")) {
            return db.query("phones", projection, "_id = " + last, null, null, null, null);
        }
        return db.query("phones", projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
