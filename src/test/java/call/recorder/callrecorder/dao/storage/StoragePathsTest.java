package call.recorder.callrecorder.dao.storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.Recordings;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    /** An update onto Android 11+ moves each recording into Documents (call folder, Drive folder,
     *  anything else into CommonAudio), rewrites its row, and saves new recordings there. */
    @Test
    public void updateMovesRecordingsIntoDocuments() {
        Recordings.allowStorage();
        shadowOf(AppStart.app()).denyPermissions(PermissionHelper.storagePermissions);
        Song call = Recordings.add("Alice", "5551001", 1, 1000);
        call.mUrl = StoragePaths.externalRecorderDir + "Call/alice.amr";
        Song drive = Recordings.add("Bob", "5551002", 0, 2000);
        drive.mUrl = StoragePaths.externalDriveDownloadDir + "bob.amr";
        Song other = Recordings.add("Carol", "5551003", 0, 3000);
        other.mUrl = StoragePaths.externalStorageDir + "/Music/carol.amr";
        for (Song song : new Song[] {call, drive, other}) {
            Recordings.write(new File(song.mUrl));
            Recordings.insert(song);
        }
        // Installed over an earlier version.
        PreferenceManager.getDefaultSharedPreferences(AppStart.app()).edit()
                .putInt("VersionChecker_first_install_version_code", 0).commit();

        MainActivity main = AppStart.launch();
        AppStart.idle();
        Recordings.grantStorage(main);
        String documents = StoragePaths.documentsDir.getAbsolutePath();
        AppStart.waitUntil("rows moved", () -> Recordings.column("file_url", "Carol").startsWith(documents)
                && Recordings.column("file_url", "Bob").startsWith(documents));

        assertEquals(StoragePaths.documentsRecorderDir + "Call/alice.amr", Recordings.column("file_url", "Alice"));
        assertEquals(StoragePaths.documentsDriveDownloadDir + "bob.amr", Recordings.column("file_url", "Bob"));
        assertEquals(StoragePaths.documentsRecorderDir + "CommonAudio/carol.amr", Recordings.column("file_url", "Carol"));
        for (String name : new String[] {"Alice", "Bob", "Carol"}) {
            assertTrue(name, new File(Recordings.column("file_url", name)).isFile());
        }
        assertFalse(new File(call.mUrl).exists());
        assertEquals(StoragePaths.callRecorderDir, StoragePaths.getSavedAudioDir(AppStart.app()));
        assertEquals(3, RecordDao.getActiveSongs(AppStart.app()).size());
    }
}
