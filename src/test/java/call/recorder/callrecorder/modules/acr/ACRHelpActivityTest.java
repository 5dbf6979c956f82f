package call.recorder.callrecorder.modules.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.callrecorder.AppStart;

@RunWith(RobolectricTestRunner.class)
public class ACRHelpActivityTest {

    /** Over the lock screen: unlocking starts the pending ad and closes; left alone it closes after a second. */
    @Test
    public void unlockingStartsTheAdAndTheTrampolineClosesItself() {
        Application app = RuntimeEnvironment.getApplication();
        Intent ad = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ads.example/offer"));
        Intent start = new Intent(app, ACRHelpActivity.class).putExtra("adIntent", ad);

        ACRHelpActivity unlocked = Robolectric.buildActivity(ACRHelpActivity.class, start).setup().get();
        assertTrue((unlocked.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppStart.idle();
        assertEquals("https://ads.example/offer", shadowOf(unlocked).getNextStartedActivity().getDataString());
        assertTrue(unlocked.isFinishing());

        ACRHelpActivity left = Robolectric.buildActivity(ACRHelpActivity.class, start).setup().get();
        AppStart.advance(900);
        assertFalse(left.isFinishing());
        AppStart.advance(100);
        assertTrue(left.isFinishing());
        assertNull(shadowOf(left).getNextStartedActivity());
    }
}
