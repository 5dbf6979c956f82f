package call.recorder.callrecorder.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MergeListFragment.PageType;
import call.recorder.callrecorder.modules.main.Recordings;

@RunWith(RobolectricTestRunner.class)
public class RecordingRestorerTest {

    private static long seconds(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    private static Song row(File file) {
        for (Song song : RecordDao.getActiveSongs(AppStart.app())) {
            if (file.getAbsolutePath().equals(song.mUrl)) {
                return song;
            }
        }
        return null;
    }

    /** After a reinstall the first storage grant moves the old folder into Documents and rebuilds
     *  the rows from the file names, with the 24-hour start time (no contact: listed by number). */
    @Test
    public void reinstallRestoresRecordingsWithTheirTimes() throws Exception {
        Recordings.allowStorage();
        shadowOf(AppStart.app()).denyPermissions(PermissionHelper.storagePermissions);
        File old = new File(StoragePaths.externalRecorderDir, "Call/1c20240315093000n5551001_0.amr");
        File edited = new File(StoragePaths.documentsRecorderDir, "EditedSong/0c20240316213000n5551002_4.amr");
        Recordings.write(old);
        Recordings.write(edited);
        File moved = new File(StoragePaths.documentsRecorderDir, "Call/1c20240315093000n5551001_0.amr");
        MediaStoreHost.install();
        MediaStoreHost.scanned(moved, 42000);
        MediaStoreHost.scanned(edited, 7000);

        MainActivity main = AppStart.launch();
        AppStart.idle();
        Recordings.grantStorage(main);
        Recordings.shows(Recordings.list(main, PageType.INBOX_PAGE), "Cut_2024-03-16 21:30", "5551001");

        assertTrue(moved.exists());
        assertFalse(old.exists());
        Song call = row(moved);
        assertEquals(seconds("2024-03-15 09:30:00"), call.mDateAdded);
        assertEquals(1, call.mPhoneIsIncoming);
        assertEquals("5551001", call.mPhoneNumber);
        assertEquals(42000, call.RecordingDuration);
        Song cut = row(edited);
        assertEquals(seconds("2024-03-16 21:30:00"), cut.mDateAdded);
        assertEquals(1, cut.mIsEdited);
        assertEquals(4, cut.mRecorderChannel);
    }

    /** One downloaded file goes to the media store and gets its row: by the name scheme (a channel
     *  part that is no number counts as channel 0), or under its file name and the present time. */
    @Test
    public void importOfOneFile() throws Exception {
        Recordings.allowStorage();
        MediaStoreHost.install();
        File named = new File(StoragePaths.driveDownloadDir, "0c20240101070500n5552222_0.amr");
        File other = new File(StoragePaths.driveDownloadDir, "meeting.amr");
        File oddChannel = new File(StoragePaths.driveDownloadDir, "0c20240101080000n5553333_x.amr");
        Recordings.write(named);
        Recordings.write(other);
        Recordings.write(oddChannel);
        long before = System.currentTimeMillis() / 1000;
        RecordingRestorer.scheduleInsertFile(AppStart.app(), named);
        RecordingRestorer.scheduleInsertFile(AppStart.app(), other);
        RecordingRestorer.scheduleInsertFile(AppStart.app(), oddChannel);
        AppStart.waitUntil("all imported", () -> RecordDao.getActiveSongs(AppStart.app()).size() == 3);

        Song call = row(named);
        assertEquals(seconds("2024-01-01 07:05:00"), call.mDateAdded);
        assertEquals("5552222", call.mPhoneNumber);
        Song meeting = row(other);
        assertEquals("meeting.amr", meeting.mDisplayName);
        assertTrue(meeting.mDateAdded >= before && meeting.mDateAdded <= System.currentTimeMillis() / 1000);
        Song odd = row(oddChannel);
        assertEquals("5553333", odd.mPhoneNumber);
        assertEquals(0, odd.mRecorderChannel);
    }
}
