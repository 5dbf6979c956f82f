package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.modules.service.PhoneHost;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaStoreHost.Scanner.class, LocalRecordFragmentTest.AmrMediaRecorder.class})
public class LocalRecordFragmentTest {

    private static final int FRAMES = 10 * 32;

    /** The platform recorder, writing an AMR file of ten 12.2 kbit/s frames when it starts. */
    @Implements(MediaRecorder.class)
    public static class AmrMediaRecorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
                byte[] frames = new byte[FRAMES];
                for (int i = 0; i < FRAMES; i += 32) {
                    frames[i] = 0x3C;
                }
                out.write(frames);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Record, pause, resume and finish a voice memo on the Voice memo tab: one AMR file, one row. */
    @Test
    public void pausedAndResumedMemoIsOneFile() throws Exception {
        PhoneHost phone = new PhoneHost();
        shadowOf(phone.app).grantPermissions(PermissionHelper.requiredPermissions);
        MainActivity main = AppStart.launch();
        View page = MainTabs.open(main, 2, LocalRecordFragment.class).getView();
        View record = page.findViewById(R.id.local_record_stop);
        for (int click = 0; click < 3; click++) { // start, pause, resume
            record.performClick();
            AppStart.idle();
            PhoneHost.sleep(1100);
        }
        page.findViewById(R.id.iv_local_record_complete).performClick();
        List<Song> songs = phone.saved();

        assertEquals(1, songs.size());
        Song memo = songs.get(0);
        assertEquals(2, memo.mRecorderChannel);
        assertTrue(memo.mDisplayName, memo.mDisplayName.startsWith("Voi_"));
        List<File> files = phone.files();
        assertEquals(java.util.Collections.singletonList(new File(memo.mUrl)), files);
        byte[] amr = Files.readAllBytes(files.get(0).toPath());
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        assertEquals(6 + 2 * FRAMES, amr.length);
    }

    /** A memo paused and then finished gives the audio focus back, so other apps' sound goes on. */
    @Test
    public void memoFinishedWhilePausedGivesTheAudioFocusBack() {
        PhoneHost phone = new PhoneHost();
        shadowOf(phone.app).grantPermissions(PermissionHelper.requiredPermissions);
        MainActivity main = AppStart.launch();
        View page = MainTabs.open(main, 2, LocalRecordFragment.class).getView();
        View record = page.findViewById(R.id.local_record_stop);
        record.performClick(); // start
        AppStart.idle();
        record.performClick(); // pause
        AppStart.idle();
        page.findViewById(R.id.iv_local_record_complete).performClick();
        assertEquals(1, phone.saved().size());

        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull("audio focus still held", shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** Starting a paused memo again during a call drops the paused part and records the new one. */
    @Test
    public void memoStartedAgainDuringACallKeepsTheNewPart() {
        PhoneHost phone = new PhoneHost();
        shadowOf(phone.app).grantPermissions(PermissionHelper.requiredPermissions);
        MainActivity main = AppStart.launch();
        View record = MainTabs.open(main, 2, LocalRecordFragment.class).getView().findViewById(R.id.local_record_stop);
        record.performClick(); // start
        AppStart.idle();
        record.performClick(); // pause
        AppStart.idle();
        List<File> paused = phone.files();
        phone.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550700");
        PhoneHost.sleep(1100); // the new part gets a file name of its own
        record.performClick(); // start again
        AppStart.idle();

        List<File> files = phone.files();
        assertEquals(1, paused.size());
        assertEquals(1, files.size());
        assertNotEquals("the new part's file is gone, the paused one kept", paused.get(0), files.get(0));
    }
}
