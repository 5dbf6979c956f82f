package call.recorder.callrecorder.dao.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 合并老版本数据
 * Data migration management
 */
public class RecordDbHelper extends SQLiteOpenHelper {
    private static volatile RecordDbHelper instance = null;



    /**
     * Version 2 with empty onCreate and onUpgrade only opens an existing "RecordDB". A fresh file
     * has no tables, so DataMigration's queries throw and are caught.
     */
    public RecordDbHelper(Context context) {
        super(context, "RecordDB", null, 2);
    }

    /**
     * Obtains a singleton instance of this object
     *
     * @param context The context to use to access the database
     * @return A shared instance of the object
     */
    public static RecordDbHelper getInstance(Context context) {
        // Double-checked locking on a volatile field. The first caller's context is kept and later
        // contexts are ignored.
        if (instance == null) {
            synchronized (RecordDbHelper.class) {
                if (instance == null) {
                    instance = new RecordDbHelper(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
