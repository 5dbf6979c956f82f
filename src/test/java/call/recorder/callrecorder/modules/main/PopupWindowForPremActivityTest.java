package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.modules.service.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class PopupWindowForPremActivityTest {

    @After
    public void tearDown() {
        PhoneHost.stopServices();
    }

    /** A saved call opens the after-call screen with that recording. */
    @Test
    public void savedCallOpensTheAfterCallScreen() {
        PhoneHost phone = new PhoneHost();
        ContactsHost.add("Frank", "5550800");
        phone.startService(CallRecordService.class);
        phone.call("5550800", 400);
        Song song = phone.saved().get(0);

        Intent next = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(PopupWindowForPremActivity.class.getName(), next.getComponent().getClassName());
        PopupWindowForPremActivity popup = Robolectric.buildActivity(PopupWindowForPremActivity.class, next).setup().get();
        assertEquals("Frank", ((TextView) popup.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(call.recorder.callrecorder.util.DurationFormatter.formatDuration(song.RecordingDuration),
                ((TextView) popup.findViewById(R.id.popup_audio_file_total_time)).getText().toString());
    }
}
