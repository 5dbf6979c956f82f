package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private BackendStore store;
    private MainActivity main;

    @Before
    public void setUp() {
        store = MergeSupport.reset();
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
    }

    /** A signed-in subscriber opens "My account" from the Me tab: number and subscription status show. */
    private UserInfoActivity openAccount() {
        MergeSupport.signIn();
        main = MergeSupport.launchSubscriber("GPA.2000-0000-0000-00002");
        AppStart.waitUntil("order bound", () -> "GPA.2000-0000-0000-00002".equals(store.account(MergeSupport.UID).orderId));
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        UserInfoActivity info = AppStart.open(main, me.findViewById(R.id.item_merge_login), UserInfoActivity.class);
        TextView number = info.findViewById(R.id.item_number).findViewById(R.id.tv_value_right);
        assertTrue(number.getText().toString().replaceAll("[^0-9]", "").endsWith(MergeSupport.NUMBER));
        TextView status = info.findViewById(R.id.item_subs_status).findViewById(R.id.tv_value_right);
        AppStart.waitUntil("status", () -> info.getString(R.string.text_active).equals(status.getText().toString()));
        return info;
    }

    @Test
    public void logoutSignsOutOnTheServerAndOnThePhone() {
        UserInfoActivity info = openAccount();
        info.findViewById(R.id.item_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppStart.waitUntil("signed out", info::isFinishing);

        assertFalse(store.account(MergeSupport.UID).signedIn);
        assertEquals("", MmkvPrefs.get("pref_login_uid", ""));
        TextView title = main.findViewById(R.id.item_merge_login).findViewById(R.id.tv_title);
        assertEquals(main.getString(R.string.mine_login_merge), title.getText().toString());
    }

    @Test
    public void deactivateClosesTheAccountAndDeletesTheRecordings() throws IOException {
        store.addRecording(MergeSupport.AREA, MergeSupport.NUMBER, "CA-deactivate", new byte[] {1, 2, 3});
        UserInfoActivity info = openAccount();
        File kept = new File(StoragePaths.getDownloadAudioDir(info), "kept.wav");
        kept.getParentFile().mkdirs();
        new FileOutputStream(kept).close();
        Song song = new Song();
        song.CallUUID = "CA-deactivate";
        song.mUrl = kept.getPath();
        song.mRecorderChannel = 1;
        RecordDao.insertRecord(info, song);

        info.findViewById(R.id.tv_deactivate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppStart.waitUntil("recordings deleted", () -> RecordDao.getSongByUuid(info, "CA-deactivate") == null && !kept.exists());

        assertTrue(info.isFinishing());
        assertEquals(BackendStore.STATUS_DEACTIVATED, store.account(MergeSupport.UID).status);
        assertTrue(store.recordings(MergeSupport.UID).isEmpty());
        assertEquals("", MmkvPrefs.get("pref_login_uid", ""));
    }
}
