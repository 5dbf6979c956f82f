/*
 * Process-wide singleton that opens the writable SongDB database once, through SongDatabaseHelper,
 * and exposes query, insert, update, delete and transaction calls on it. Each data call catches
 * and prints exceptions and returns a neutral value instead: a null cursor, row id -1, or a count
 * of 0. Callers own the returned cursors and must close them.
 */
package call.recorder.callrecorder.dao.song;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DatabaseManager instance;
    private Context context;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    private DatabaseManager(Context context) {
        this.context = context;
        this.helper = SongDatabaseHelper.getInstance(context);
        // Opening the writable database here runs the helper's onCreate or onUpgrade the first
        // time, so the first getInstance call does that disk work on the calling thread.
        this.database = helper.getWritableDatabase();
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    // Keeping the application context stops the singleton from holding an
                    // Activity; only the first caller's context is used.
                    instance = new DatabaseManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Cursor rawQuery(String sql, String[] args) {
        Cursor c = null;
        try {
            c = this.database.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public Cursor query(String table, String[] columns, String where, String[] args, String orderBy) {
        Cursor c = null;
        try {
            c = this.database.query(table, columns, where, args, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public long insert(String table, String columnHack, ContentValues values) {
        long rowId = -1L;
        try {
            rowId = this.database.insert(table, columnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    public int delete(String table, String where, String[] args) {
        int count = 0;
        try {
            count = this.database.delete(table, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        int count = 0;
        try {
            count = this.database.update(table, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Callers pair these as follows: beginTransaction, the writes, setTransactionSuccessful, then
     * endTransaction. endTransaction commits only if setTransactionSuccessful ran first. Failures
     * in all three methods are swallowed without logging.
     */
    public void beginTransaction() {
        try {
            this.database.beginTransaction();
        } catch (Exception e) {
        }
    }

    public void setTransactionSuccessful() {
        try {
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
        }
    }

    public void endTransaction() {
        try {
            this.database.endTransaction();
        } catch (Exception e) {
        }
    }
}
