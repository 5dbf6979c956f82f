package call.recorder.callrecorder.modules.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.service.CallRecordService;

@RunWith(RobolectricTestRunner.class)
public class CompletedBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the broadcast as Android does; the service start it asked for. */
    private Intent deliver(Intent broadcast) {
        while (shadowOf(app).getNextStartedService() != null) {
            // the start of the app itself asks for the service: not counted
        }
        AppStart.deliver(broadcast);
        AppStart.idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Boot restarts the call service when automatic recording is on; an update of this app restarts it too. */
    @Test
    public void bootAndUpgradeRestartTheService() throws Exception {
        Intent started = deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(CallRecordService.class.getName(), started.getComponent().getClassName());
        PreferenceStore.putValue(app, "isRecordSound", false);
        assertNull(deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));

        Intent other = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other"));
        assertNull(deliver(other));
        assertTrue(!MmkvPrefs.get("bool_is_upgrade_app", false));
        Intent own = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        assertEquals(CallRecordService.class.getName(), deliver(own).getComponent().getClassName());
        assertTrue(MmkvPrefs.get("bool_is_upgrade_app", false));
    }
}
