package call.recorder.callrecorder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;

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
}
