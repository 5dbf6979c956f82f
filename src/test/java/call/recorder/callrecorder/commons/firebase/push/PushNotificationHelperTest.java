package call.recorder.callrecorder.commons.firebase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationHelperTest {

    @Before
    public void setUp() {
        MergeSupport.reset();
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
    }

    /** A tapped push about an app that is not installed opens the launcher, which shows the push window. */
    @Test
    public void pushForAnUninstalledAppOpensThePushWindow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra(PushData.KEY_PACKAGE_NAME, "com.example.notes");
        launch.putExtra(PushData.KEY_TITLE, "Try Notes");
        launch.putExtra(PushData.KEY_CONTENT, "Write things down");
        launch.putExtra(PushData.KEY_ACTION_URL, "https://play.google.com/store/apps/details?id=com.example.notes");
        Robolectric.buildActivity(InitActivity.class, launch).setup();
        Intent[] window = new Intent[1];
        AppStart.waitUntil("push window", () -> (window[0] = AppStart.started(PushWindowActivity.class)) != null);

        PushWindowActivity shown = Robolectric.buildActivity(PushWindowActivity.class, window[0]).setup().get();
        assertEquals("Try Notes", ((TextView) shown.findViewById(R.id.tv_push_title)).getText().toString());
        assertEquals("Write things down", ((TextView) shown.findViewById(R.id.tv_push_content)).getText().toString());
        shown.findViewById(R.id.tv_push_action).performClick();
        AppStart.idle();
        Intent store = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", store.getDataString());
        assertTrue(shown.isFinishing());
    }

    /** Firebase delivers token refreshes to the registered instance-ID service. */
    @Test
    public void tokenServiceIsRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        assertNotNull(service);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), service.serviceInfo.name);
    }
}
