package call.recorder.callrecorder.commons.audio.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.modules.service.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class RecorderManagerTest {

    @After
    public void tearDown() {
        PhoneHost.stopServices();
    }

    /** The format chosen in the settings gives the file's extension and its encoding. */
    @Test
    public void fileFollowsTheChosenFormat() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.startService(CallRecordService.class);
        String[] extensions = {".amr", ".aac", ".mp3"};
        int[] ids = {1, 3, 4};
        for (int i = 0; i < ids.length; i++) {
            phone.format(ids[i]);
            phone.call("555020" + i, 400);
            List<Song> songs = phone.saved();
            assertEquals(i + 1, songs.size());
            File file = new File(RecordDao.getSongsByPhoneNumber(phone.app, number("555020" + i)).get(0).mUrl);
            assertTrue(file.getName(), file.getName().endsWith(extensions[i]));
            byte[] data = Files.readAllBytes(file.toPath());
            if (ids[i] == 1) {
                assertEquals("#!AMR\n", new String(data, 0, 6, "US-ASCII"));
            } else {
                // an ADTS (AAC) or MPEG audio (MP3) frame: 12 or 11 bits of sync
                int sync = (data[0] & 0xff) << 8 | (data[1] & 0xff);
                assertEquals(file.getName(), ids[i] == 3 ? 0xFFF1 : 0xFFE0, sync & (ids[i] == 3 ? 0xFFFF : 0xFFE0));
            }
        }
    }

    /**
     * An excluded number, a stranger's call under "only contacts" and a call below the minimum
     * duration leave neither a file nor a row; a contact's call long enough is kept under its name.
     */
    @Test
    public void filteredAndTooShortCallsLeaveNothing() {
        PhoneHost phone = new PhoneHost();
        ExcludedContact excluded = new ExcludedContact();
        excluded.contactPhone = "5550300";
        RecordDao.insertRecord(phone.app, excluded);
        ContactsHost.add("Bob", "5550301");
        phone.startService(CallRecordService.class);

        phone.call("5550300", 400);
        assertEquals(0, phone.saved().size());
        PreferenceStore.putValue(phone.app, "callnumber_source", 1);
        phone.call("5550302", 400);
        assertEquals(0, phone.saved().size());
        PreferenceStore.putValue(phone.app, "pref_invalid_record_duration", 60); // seconds
        phone.call("5550301", 400);
        assertEquals(0, phone.saved().size());
        assertEquals(0, phone.files().size());
        PreferenceStore.putValue(phone.app, "pref_invalid_record_duration", 1);
        phone.call("5550301", 1500);
        List<Song> songs = phone.saved();
        assertEquals(1, songs.size());
        assertEquals("Bob", songs.get(0).mContactName);
        assertEquals(1, phone.files().size());
    }

    /** A microphone that gives nothing: no file, and the user is told once a day. */
    @Test
    public void recordingErrorIsReportedOnceADay() {
        PhoneHost phone = new PhoneHost();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return 0;
            }
        });
        phone.startService(CallRecordService.class);
        int tips = 0;
        for (int i = 0; i < 2; i++) {
            phone.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550500");
            assertEquals(0, phone.saved().size());
            phone.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
            for (Intent started; (started = shadowOf(phone.app).getNextStartedActivity()) != null; ) {
                assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(started.getBooleanExtra("is_show_sub_tips", false));
                tips++;
            }
        }
        assertEquals(1, tips);
        assertEquals(0, phone.files().size());
    }

    private static Song number(String phoneNumber) {
        Song song = new Song();
        song.mPhoneNumber = phoneNumber;
        return song;
    }
}
