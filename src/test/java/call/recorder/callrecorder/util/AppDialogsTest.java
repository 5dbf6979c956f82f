package call.recorder.callrecorder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.modules.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    /** The usage notice shows until the user has dismissed it once. */
    @Test
    public void theUsageNoticeShowsUntilDismissedOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppDialogs.showUsageWarningDialog(activity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.use_app_alert_privacy),
                ((TextView) notice.findViewById(R.id.privacy)).getText().toString());
        notice.findViewById(R.id.ok).performClick();
        AppStart.idle();
        assertFalse(notice.isShowing());

        AppDialogs.showUsageWarningDialog(activity);
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    /** After an update, the main screen shows the plan note once; its link opens Google Play's subscriptions. */
    @Test
    public void afterAnUpdateThePlanNoteLinksToPlaySubscriptions() {
        AppStart.freshProcess();
        PreferenceManager.getDefaultSharedPreferences(AppStart.app()).edit()
                .putInt("VersionChecker_current_version_code", 0).commit();
        AppVersion.updateVersionRecord(AppStart.app());
        MainActivity main = AppStart.launch();
        AppStart.advance(600);
        Dialog note = planNote();
        TextView link = note.findViewById(R.id.tv_email);
        assertEquals(main.getString(R.string.subscription_tip_email), link.getText().toString());
        link.performClick();
        assertFalse(note.isShowing());
        assertEquals("https://play.google.com/store/account/subscriptions?package=call.recorder.automatic.acr",
                shadowOf(main).getNextStartedActivity().getDataString());

        AppStart.launch();
        AppStart.advance(600);
        assertSame(note, planNote());
    }

    private static Dialog planNote() {
        Dialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            found = shown.findViewById(R.id.tv_email) != null ? shown : found;
        }
        return found;
    }
}
