package call.recorder.callrecorder.dao.song;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.modules.main.Recordings;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongDatabaseHelperTest {

    /** A database of version 1 upgraded step by step ends with the tables and columns of a fresh one. */
    @Test
    public void upgradeFromFirstVersionMatchesFreshSchema() {
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        new SongDatabaseHelper(RuntimeEnvironment.getApplication()).onCreate(fresh);

        SQLiteDatabase old = SQLiteDatabase.create(null);
        createVersion1(old);
        new SongDatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(old, 1, 9);

        for (String table : new String[] {"Song", "Exclude_contacts", "Special_contacts"}) {
            assertEquals(table, columns(fresh, table), columns(old, table));
        }
        fresh.close();
        old.close();
    }

    /** Recordings kept in a version 1 database are still listed after the upgrade. */
    @Test
    public void version1RecordingsStayListed() {
        Recordings.allowStorage();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(AppStart.app().getDatabasePath("SongDB"), null);
        createVersion1(v1);
        for (String name : new String[] {"Alice", "Bob"}) {
            v1.execSQL("INSERT INTO Song (file_url, display_name, contact_name, phone_number, date_added,"
                    + " phone_is_incoming) VALUES (?, ?, ?, '5551001', 1000, 1)",
                    new Object[] {Recordings.add(name, "5551001", 1, 1000).mUrl, name, name});
        }
        v1.setVersion(1);
        v1.close();

        assertEquals(2, RecordDao.getActiveSongs(AppStart.app()).size());
    }

    /** A version 8 database on the phone is upgraded when the app first opens it: its recordings
     *  stay listed and server recordings can be stored next to them. */
    @Test
    public void version8DatabaseUpgradesInPlace() {
        Recordings.allowStorage();
        Song kept = Recordings.add("Alice", "5551001", 1, 1000);
        Recordings.write(new File(kept.mUrl));
        SQLiteDatabase v8 = SQLiteDatabase.openOrCreateDatabase(AppStart.app().getDatabasePath("SongDB"), null);
        new SongDatabaseHelper(AppStart.app()).onCreate(v8);
        for (String added : new String[] {"rec_uuid", "rec_url", "from_num", "to_num", "start_time",
                "online_file_statue", "crp_recording_price"}) {
            v8.execSQL("ALTER TABLE Song DROP COLUMN " + added);
        }
        v8.execSQL("INSERT INTO Song (file_url, display_name, contact_name, phone_number, date_added, is_recycle,"
                + " recorder_channel, phone_is_incoming) VALUES (?, 'Alice', 'Alice', '5551001', 1000, 0, 0, 1)",
                new Object[] {kept.mUrl});
        v8.setVersion(8);
        v8.close();

        Song server = Recordings.add("Bob", "5551002", 0, 2000);
        server.CallUUID = "uuid-bob";
        server.mRecorderChannel = 1;
        Recordings.insert(server);
        assertEquals("Alice", RecordDao.getIncomingSongs(RuntimeEnvironment.getApplication()).get(0).mDisplayName);
        assertEquals("Bob", RecordDao.getSongByUuid(RuntimeEnvironment.getApplication(), "uuid-bob").mDisplayName);
    }

    private static void createVersion1(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Song (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT, file_url TEXT,"
                + " duration INTEGER, track TEXT, size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " phone_number TEXT, contact_name TEXT, display_name TEXT, listen_status INTEGER,"
                + " phone_is_incoming INTEGER, favorite_status INTEGER)");
        db.execSQL("CREATE TABLE Exclude_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_name TEXT, contact_phont TEXT)");
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new TreeSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }
}
