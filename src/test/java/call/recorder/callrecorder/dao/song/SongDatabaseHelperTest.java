package call.recorder.callrecorder.dao.song;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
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
        old.execSQL("CREATE TABLE Song (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT, file_url TEXT,"
                + " duration INTEGER, track TEXT, size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " phone_number TEXT, contact_name TEXT, display_name TEXT, listen_status INTEGER,"
                + " phone_is_incoming INTEGER, favorite_status INTEGER)");
        old.execSQL("CREATE TABLE Exclude_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_name TEXT, contact_phont TEXT)");
        new SongDatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(old, 1, 9);

        for (String table : new String[] {"Song", "Exclude_contacts", "Special_contacts"}) {
            assertEquals(table, columns(fresh, table), columns(old, table));
        }
        fresh.close();
        old.close();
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
