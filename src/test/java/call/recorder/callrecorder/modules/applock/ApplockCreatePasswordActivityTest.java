package call.recorder.callrecorder.modules.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.settings.SettingsActivity;
import call.recorder.callrecorder.modules.settings.SettingsNav;

@RunWith(RobolectricTestRunner.class)
public class ApplockCreatePasswordActivityTest {

    /** Taps the digits on a PIN pad and waits for the pad to take them in. */
    static void typePin(Activity pad, String pin) {
        int[] keys = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
                R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
        for (char c : pin.toCharArray()) {
            pad.findViewById(keys[c - '0']).performClick();
        }
        AppStart.advance(600);
    }

    @Test
    public void pinSetTwiceLocksTheAppAndTheNextSessionAsksForIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
        SettingsActivity settings = SettingsNav.openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.password_layout).getVisibility());

        SettingsNav.row(settings, R.id.lock_layout, R.id.setting_switch).performClick();
        ApplockCreatePasswordActivity create = SettingsNav.follow(settings, ApplockCreatePasswordActivity.class);
        typePin(create, "1234");
        assertEquals(app.getString(R.string.app_lock_re_set_password_text),
                ((TextView) create.findViewById(R.id.app_lock_tips)).getText().toString());
        int toastsBefore = ShadowToast.shownToastCount();
        typePin(create, "1234");
        assertTrue(create.isFinishing());
        assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.app_lock_create_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PreferenceStore.getValue(app, "password", ""));
        assertEquals(true, PreferenceStore.getValue(app, "is_lock_app", false));
        assertEquals("owner@example.com", PreferenceStore.getValue(app, "email_account_name", ""));

        SettingsNav.back();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.password_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.email_layout).getVisibility());

        SettingsNav.leaveApp();
        MainActivity main = SettingsNav.launch();
        AppNumberUnlockActivity unlock = SettingsNav.follow(main, AppNumberUnlockActivity.class);
        typePin(unlock, "1111");
        assertFalse(unlock.isFinishing());
        assertEquals(app.getString(R.string.app_unlock_failed), ShadowToast.getTextOfLatestToast());
        typePin(unlock, "1234");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void lockRowsReplaceThePinAndTheRecoveryEmailAndTheSwitchClearsThem() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.putValue(app, "password", "2468");
        PreferenceStore.putValue(app, "is_lock_app", true);
        PreferenceStore.putValue(app, "email_account_name", "owner@example.com");
        typePin(SettingsNav.follow(SettingsNav.launch(), AppNumberUnlockActivity.class), "2468");
        SettingsNav.back();
        SettingsActivity settings = SettingsNav.openSettings();

        settings.findViewById(R.id.password_layout).performClick();
        ApplockCreatePasswordActivity change = SettingsNav.follow(settings, ApplockCreatePasswordActivity.class);
        assertEquals(app.getString(R.string.app_lock_reset_password_once),
                ((TextView) change.findViewById(R.id.app_lock_tips)).getText().toString());
        typePin(change, "1357");
        typePin(change, "1350");
        assertFalse(change.isFinishing());
        assertEquals("2468", PreferenceStore.getValue(app, "password", ""));
        typePin(change, "1357");
        typePin(change, "1357");
        assertTrue(change.isFinishing());
        assertEquals("1357", PreferenceStore.getValue(app, "password", ""));
        SettingsNav.back();

        settings.findViewById(R.id.email_layout).performClick();
        Dialog dialog = SettingsNav.lastDialog(settings);
        EditText email = dialog.findViewById(R.id.enter_email_account);
        assertEquals("owner@example.com", email.getHint().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.empty_tip), ShadowToast.getTextOfLatestToast());
        email.setText("new@example.com");
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("new@example.com", PreferenceStore.getValue(app, "email_account_name", ""));

        View lockSwitch = SettingsNav.row(settings, R.id.lock_layout, R.id.setting_switch);
        assertTrue(((android.widget.Checkable) lockSwitch).isChecked());
        lockSwitch.performClick();
        assertEquals("", PreferenceStore.getValue(app, "password", ""));
        assertEquals(false, PreferenceStore.getValue(app, "is_lock_app", false));
        assertEquals("", PreferenceStore.getValue(app, "email_account_name", ""));
        assertEquals(View.GONE, settings.findViewById(R.id.password_layout).getVisibility());

        SettingsNav.leaveApp();
        assertNull(shadowOf(SettingsNav.launch()).getNextStartedActivity());
    }

    @Test
    public void leavingPinCreationUnfinishedLeavesTheLockOff() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = SettingsNav.openSettings();
        android.widget.Checkable lockSwitch = SettingsNav.row(settings, R.id.lock_layout, R.id.setting_switch);
        ((View) lockSwitch).performClick();
        ApplockCreatePasswordActivity create = SettingsNav.follow(settings, ApplockCreatePasswordActivity.class);
        assertEquals(true, PreferenceStore.getValue(app, "is_lock_app", false));
        typePin(create, "12");
        create.onBackPressed();
        SettingsNav.back();
        assertEquals(false, PreferenceStore.getValue(app, "is_lock_app", false));
        assertFalse(lockSwitch.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.password_layout).getVisibility());
    }
}
