package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @BeforeClass
    public static void server() {
        BackendServer.shared();
    }

    @Test
    public void theIssueGoesToTheMailApp() {
        AppStart.freshProcess();
        MainActivity main = AppStart.launch();
        // The phone has a mail app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")), mail);

        MainTabs.open(main, 4, MineFragment.class).getView().findViewById(R.id.item_feedback).performClick();
        FeedBackActivity feedback = AppStart.follow(main, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_issue)).setText("Calls on speaker are quiet");
        feedback.findViewById(R.id.tv_submit).performClick();
        Intent sent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertArrayEquals(new String[] {"support@mail.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("1.0", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Calls on speaker are quiet\n", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A recording problem goes out by mail with the phone, the country, the text and the recorder's log. */
    @Test
    public void aRecordingProblemIsMailedWithTheLog() throws Exception {
        AppStart.mountStorage();
        File log = new File(StoragePaths.getCallRecordLogPath(AppStart.app()));
        Files.write(log.toPath(), "start failed".getBytes(StandardCharsets.UTF_8));
        shadowOf(AppStart.app().getSystemService(android.telephony.TelephonyManager.class)).setNetworkCountryIso("de");

        HelpSettingRecordingActivity help = Robolectric.buildActivity(HelpSettingRecordingActivity.class).setup().get();
        ((EditText) help.findViewById(R.id.et_issue)).setText("The other side is silent");
        help.findViewById(R.id.tv_submit).performClick();
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Robolectric robolectric   " + android.os.Build.VERSION.RELEASE + "[Germany]",
                sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The other side is silent\n", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri attached = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("call.recorder.automatic.acr.fileProvider", attached.getAuthority());
        assertTrue(attached.getPath(), attached.getPath().endsWith("/" + log.getName()));
    }
}
