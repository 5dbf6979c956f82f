/*
 * Defines the SongDB schema: a Song table for recording metadata and two contact tables,
 * Exclude_contacts and Special_contacts. onCreate builds the version-9 schema directly. onUpgrade
 * migrates an older database by entering a chain of private steps at the step matching the old
 * version. The steps call the later steps themselves, so one entry point runs every remaining
 * migration up to the current schema.
 */
package call.recorder.callrecorder.dao.song;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SongDB";
    /**
     * Raising this number makes onUpgrade run on existing databases, with their stored version as
     * oldVersion. A new migration has to join the end of the chain and get its own case, and
     * onCreate has to produce the same final schema.
     */
    private static final int VERSION = 9;
    private static volatile SongDatabaseHelper instance;

    public SongDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Classes in this package share one helper. DatabaseManager passes the application context,
     * and only the first context given is kept.
     */
    protected static SongDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SongDatabaseHelper.class) {
                if (instance == null) {
                    instance = new SongDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get their tables here, while upgraded installs get them through
        // onUpgrade, so the two paths have to end with the same columns.
        db.execSQL("CREATE TABLE Song ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "song_id TEXT,"
                + "file_url TEXT,"
                + "duration INTEGER,"
                + "track TEXT,"
                + "size INTEGER,"
                + "date_added INTEGER,"
                + "date_modified INTEGER,"
                + "phone_number TEXT,"
                + "contact_name TEXT,"
                + "contact_photo_id TEXT,"
                + "display_name TEXT,"
                + "listen_status INTEGER,"
                + "phone_is_incoming INTEGER,"
                + "favorite_status INTEGER,"
                + "save_to_cloud_status INTEGER,"
                + "cloud_folder_id TEXT,"
                + "file_note TEXT,"
                + "is_recycle INTEGER,"
                + "recorder_channel INTEGER,"
                + "reserve_data1 TEXT,"
                + "reserve_data2 TEXT,"
                + "reserve_data3 TEXT, "
                + "is_edited INTEGER, "
                + "is_crop_enable INTEGER, "
                + "rec_uuid TEXT, "
                + "rec_url TEXT, "
                + "from_num TEXT, "
                + "to_num TEXT, "
                + "start_time TEXT, "
                + "online_file_statue TEXT, "
                + "crp_recording_price TEXT "
                + ");");

        // The phone column in this table is named contact_phont, while Special_contacts uses
        // contact_phone; queries against this table have to use that exact name.
        db.execSQL("CREATE TABLE Exclude_contacts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_name TEXT,"
                + "contact_phont TEXT,"
                + "reserve_data1 TEXT,"
                + "reserve_data2 TEXT,"
                + "reserve_data3 TEXT "
                + ");");

        db.execSQL("CREATE TABLE Special_contacts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_name TEXT,"
                + "contact_phone TEXT,"
                + "reserve_data1 TEXT,"
                + "reserve_data2 TEXT,"
                + "reserve_data3 TEXT "
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case breaks after one call because the called step carries on by itself. Example
        // from version 3: addRecycleColumn, addRecorderColumns, addExcludeReserveColumns,
        // addSpecialContacts, createSpecialContactsTable, addEditColumns, addCloudSyncColumns. An
        // oldVersion outside 1 to 8 matches no case and changes nothing.
        switch (oldVersion) {
            case 1:
                addContactAndCloudColumns(db);
                break;
            case 2:
                addCloudFolderColumns(db);
                break;
            case 3:
                addRecycleColumn(db);
                break;
            case 4:
                addRecorderColumns(db);
                break;
            case 5:
                addSpecialContacts(db);
                break;
            case 6:
                createSpecialContactsTable(db);
                break;
            case 7:
                addEditColumns(db);
                break;
            case 8:
                addCloudSyncColumns(db);
                break;
        }
    }

    private void addContactAndCloudColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN contact_photo_id TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN save_to_cloud_status INTEGER");
        addCloudFolderColumns(db);
    }

    private void addCloudFolderColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN cloud_folder_id TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN file_note TEXT");
        addRecycleColumn(db);
    }

    private void addRecycleColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN is_recycle INTEGER");
        // Backfills existing rows with 0, so older recordings read as not recycled instead of
        // NULL.
        db.execSQL("UPDATE Song SET is_recycle = 0");
        addRecorderColumns(db);
    }

    private void addRecorderColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN recorder_channel INTEGER");
        db.execSQL("ALTER TABLE Song ADD COLUMN reserve_data1 TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN reserve_data2 TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN reserve_data3 TEXT");
        // Exclude_contacts gets its reserve columns in the same step as Song. The chain then
        // continues through creating Special_contacts.
        addExcludeReserveColumns(db);
        addSpecialContacts(db);
    }

    private void addSpecialContacts(SQLiteDatabase db) {
        createSpecialContactsTable(db);
    }

    private void createSpecialContactsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Special_contacts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_name TEXT,"
                + "contact_phone TEXT,"
                + "reserve_data1 TEXT,"
                + "reserve_data2 TEXT,"
                + "reserve_data3 TEXT "
                + ");");
        addEditColumns(db);
    }

    private void addEditColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN is_edited INTEGER");
        db.execSQL("ALTER TABLE Song ADD COLUMN is_crop_enable INTEGER");
        addCloudSyncColumns(db);
    }

    /**
     * This is the end of the chain; it calls no further step.
     */
    private void addCloudSyncColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Song ADD COLUMN rec_uuid TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN rec_url TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN from_num TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN to_num TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN start_time TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN online_file_statue TEXT");
        db.execSQL("ALTER TABLE Song ADD COLUMN crp_recording_price TEXT");
    }

    /**
     * SQLite rejects ADD COLUMN for a column that already exists, and this step is reached only
     * through addRecorderColumns, on paths from version 4 or older.
     */
    private void addExcludeReserveColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Exclude_contacts ADD COLUMN reserve_data1 TEXT");
        db.execSQL("ALTER TABLE Exclude_contacts ADD COLUMN reserve_data2 TEXT");
        db.execSQL("ALTER TABLE Exclude_contacts ADD COLUMN reserve_data3 TEXT");
    }
}
