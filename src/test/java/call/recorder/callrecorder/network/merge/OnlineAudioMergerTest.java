package call.recorder.callrecorder.network.merge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.modules.settings.RecycleBinActivity;
import call.recorder.callrecorder.network.MergeSupport;
import call.recorder.callrecorder.network.NetWorkChangReceiver;

@RunWith(RobolectricTestRunner.class)
public class OnlineAudioMergerTest {

    private static final byte[] AUDIO = "RIFF....WAVEfmt server recording".getBytes();

    private BackendStore store;

    @Before
    public void setUp() {
        store = MergeSupport.reset();
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
        RecordDao.deleteRecords(AppStart.app(), "Song", "rec_uuid=?", new String[] {"CA-list-1"});
    }

    /**
     * When the phone comes online, a signed-in subscriber's server recordings become rows of the list
     * and are downloaded; deleting one from the recycle bin deletes it on the server too.
     */
    @Test
    public void serverRecordingsAreListedDownloadedAndDeleted() throws Exception {
        BackendStore.Recording recording = store.addRecording(MergeSupport.AREA, MergeSupport.NUMBER, "CA-list-1", AUDIO);
        recording.startTime = 1700000000L;
        recording.durationSeconds = 42;
        recording.receive = 1;
        MergeSupport.signIn();
        shadowOf(AppStart.app()).grantPermissions(PermissionGroups.storagePermissions);
        MainActivity main = MergeSupport.launchSubscriber("GPA.5000-0000-0000-00005");

        comeOnline();
        AppStart.waitUntil("downloaded", () -> {
            Song row = RecordDao.getSongByUuid(main, "CA-list-1");
            return row != null && row.mLoadStatue == 0;
        });

        Song row = RecordDao.getSongByUuid(main, "CA-list-1");
        assertEquals(1, row.mRecorderChannel);
        assertEquals(1, row.mPhoneIsIncoming);
        assertEquals(42000, row.RecordingDuration);
        assertTrue(row.mUrl.contains("/DownLoadAudio/"));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(row.mUrl).toPath()));

        ContentValues recycled = new ContentValues();
        recycled.put("is_recycle", 1);
        RecordDao.updateRecords(main, "Song", recycled, "rec_uuid=?", new String[] {"CA-list-1"});
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        RecycleBinActivity bin = AppStart.open(main, me.findViewById(R.id.item_recycle_bin), RecycleBinActivity.class);
        ListView list = bin.findViewById(R.id.recyclebin_listview);
        View item = list.getAdapter().getView(0, null, list);
        item.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppStart.waitUntil("deleted on the server", () -> !store.deletedRecordings().isEmpty());

        assertEquals("CA-list-1", store.deletedRecordings().get(0).callUuid);
        assertTrue(store.recordings(MergeSupport.UID).isEmpty());
        assertNull(RecordDao.getSongByUuid(main, "CA-list-1"));
    }

    /**
     * A server recording the phone holds twice (a favourite with its downloaded file, and a copy
     * without one): the merge keeps the favourite row and drops the copy.
     */
    @Test
    public void mergeKeepsTheFavouriteOfTwoRowsForOneServerRecording() throws Exception {
        store.addRecording(MergeSupport.AREA, MergeSupport.NUMBER, "CA-list-1", AUDIO).startTime = 1700000000L;
        MergeSupport.signIn();
        shadowOf(AppStart.app()).grantPermissions(PermissionGroups.storagePermissions);
        File local = new File(StoragePaths.getDownloadAudioDir(AppStart.app()), "1c20231114221320_1.wav");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), AUDIO);
        for (int favourite = 1; favourite >= 0; favourite--) {
            Song row = new Song();
            row.CallUUID = "CA-list-1";
            row.RecordingUrl = "https://example.com/CA-list-1.wav";
            row.mRecorderChannel = 1;
            row.mFavoriteStatus = favourite;
            row.mUrl = favourite == 1 ? local.getPath() : null;
            assertTrue(RecordDao.insertRecord(AppStart.app(), row));
        }
        MainActivity main = MergeSupport.launchSubscriber("GPA.5000-0000-0000-00006");

        comeOnline();
        AppStart.waitUntil("merged", () -> {
            try (Cursor rows = DatabaseManager.getInstance(main).query("Song", null, "rec_uuid=?", new String[] {"CA-list-1"}, null)) {
                return rows.getCount() == 1;
            }
        });

        Song row = RecordDao.getSongByUuid(main, "CA-list-1");
        assertEquals(1, row.mFavoriteStatus);
        assertEquals(local.getPath(), row.mUrl);
    }

    /** The network receiver hears that Wi-Fi has connected. */
    private static void comeOnline() {
        Intent online = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        online.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetWorkChangReceiver().onReceive(AppStart.app(), online);
    }
}
