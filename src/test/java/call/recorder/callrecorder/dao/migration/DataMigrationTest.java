package call.recorder.callrecorder.dao.migration;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.main.Recordings;

@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {

    /** An update from a version before 204 merges the old RecordDB (server recordings and trims)
     *  into the recordings once, and drops the old tables. */
    @Test
    public void legacyRecordDbMergesOnce() throws Exception {
        Recordings.allowStorage();
        File audio = new File(StoragePaths.getDownloadAudioDir(AppStart.app()), "server.wav");
        File cut = new File(StoragePaths.getEditedSongDir(AppStart.app()), "Cut_meeting.amr");
        Recordings.write(audio);
        Recordings.write(cut);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppStart.app().getDatabasePath("RecordDB"), null);
        old.execSQL("create table Audio (_id integer primary key, uuid, recording_price, from_num, to_num, start_time,"
                + " rec_url, file_url, file_size integer, display_name, rec_duration integer)");
        old.execSQL("create table EditedAudio (_id integer primary key, audio_id integer, file_url, display_name,"
                + " file_size integer, duration integer, date_added integer)");
        old.execSQL("insert into Audio values (1, 'uuid-1', '0.02', '15550001', '15550002', '2021-06-01 14:05:00',"
                + " 'http://server/uuid-1.wav', ?, 6, 'Lawyer', 42)", new Object[] {audio.getAbsolutePath()});
        old.execSQL("insert into EditedAudio values (1, 77, ?, 'Cut_meeting', 6, 9000, 1600000000)",
                new Object[] {cut.getAbsolutePath()});
        old.setVersion(2);
        old.close();
        // The stored record says an older version ran before this one.
        PreferenceManager.getDefaultSharedPreferences(AppStart.app()).edit()
                .putInt("VersionChecker_current_version_code", 0).commit();
        AppVersion.updateVersionRecord(AppStart.app());

        AppStart.launch();
        AppStart.waitUntil("merged", () -> RecordDao.getActiveSongs(AppStart.app()).size() == 2);
        List<Song> songs = RecordDao.getActiveSongs(AppStart.app());
        Song server = songs.get(0);
        assertEquals("uuid-1", server.CallUUID);
        assertEquals(1, server.mRecorderChannel);
        assertEquals(42000, server.RecordingDuration);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-06-01 14:05:00").getTime() / 1000,
                server.mDateAdded);
        assertEquals("Lawyer", server.mAudioFileNote);
        Song edited = songs.get(1);
        assertEquals(4, edited.mRecorderChannel);
        assertEquals(1, edited.mIsEdited);
        assertEquals(1600000000L, edited.mDateAdded);
        assertEquals(1, RecordDao.getEditedSongs(AppStart.app()).size());
        try (Cursor c = RecordDbHelper.getInstance(AppStart.app()).getReadableDatabase()
                .rawQuery("select name from sqlite_master where name in ('Audio', 'EditedAudio')", null)) {
            assertFalse(c.moveToFirst());
        }

        AppStart.launch();
        AppStart.advance(1000);
        assertEquals(2, RecordDao.getActiveSongs(AppStart.app()).size());
    }
}
