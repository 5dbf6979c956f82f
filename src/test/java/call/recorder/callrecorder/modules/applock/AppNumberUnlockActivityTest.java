package call.recorder.callrecorder.modules.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.settings.SettingsNav;

@RunWith(RobolectricTestRunner.class)
public class AppNumberUnlockActivityTest {

    private static final String EMAIL = "owner@example.com";

    @BeforeClass
    public static void startBackend() {
        BackendServer.shared();
    }

    @Before
    public void lockTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.putValue(app, "password", "1234");
        PreferenceStore.putValue(app, "is_lock_app", true);
    }

    @Test
    public void forgottenPinIsResetWithTheCodeMailedToTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppNumberUnlockActivity unlock = SettingsNav.follow(SettingsNav.launch(), AppNumberUnlockActivity.class);

        // no recovery e-mail yet: the user gives one, and the code goes to it
        unlock.findViewById(R.id.app_unlock_forget_password).performClick();
        Dialog addEmail = SettingsNav.lastDialog(unlock);
        ((EditText) addEmail.findViewById(R.id.enter_email_account)).setText(EMAIL);
        addEmail.findViewById(R.id.ok).performClick();
        assertEquals(EMAIL, PreferenceStore.getValue(app, "email_account_name", ""));

        // the mail endpoint answers; then the code dialog shows
        AppStart.waitUntil("code dialog", () -> SettingsNav.lastDialog(unlock) != null
                && SettingsNav.lastDialog(unlock).findViewById(R.id.enter_verification) != null);
        Dialog codeDialog = SettingsNav.lastDialog(unlock);
        String code = BackendServer.shared().store().lastMailCode(EMAIL);
        assertNotNull(code);
        assertTrue(codeDialog.isShowing());
        EditText input = codeDialog.findViewById(R.id.enter_verification);

        input.setText(code.equals("123456") ? "654321" : "123456");
        codeDialog.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.app_unlock_input_verification_wrong), ShadowToast.getTextOfLatestToast());

        input.setText(code);
        codeDialog.findViewById(R.id.ok).performClick();
        ApplockCreatePasswordActivity create = SettingsNav.follow(unlock, ApplockCreatePasswordActivity.class);
        ApplockCreatePasswordActivityTest.typePin(create, "5678");
        ApplockCreatePasswordActivityTest.typePin(create, "5678");
        assertEquals("5678", PreferenceStore.getValue(app, "password", ""));

        SettingsNav.back();
        ApplockCreatePasswordActivityTest.typePin(unlock, "5678");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void backOnTheLockScreenLeavesTheApp() {
        AppNumberUnlockActivity unlock = SettingsNav.follow(SettingsNav.launch(), AppNumberUnlockActivity.class);
        ApplockCreatePasswordActivityTest.typePin(unlock, "12");
        unlock.findViewById(R.id.enter_password_delete).performClick();
        ApplockCreatePasswordActivityTest.typePin(unlock, "34");
        assertFalse(unlock.isFinishing());
        unlock.onBackPressed();
        assertTrue(unlock.isFinishing());
    }
}
