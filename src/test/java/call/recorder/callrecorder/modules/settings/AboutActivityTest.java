package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.login.LoginForTestUserActivity;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String store = "market://details?id=call.recorder.automatic.acr";

    @BeforeClass
    public static void server() {
        BackendServer.shared();
    }

    @Before
    public void setUp() {
        BackendServer.shared().store().reset();
        AppStart.freshProcess();
    }

    private AboutActivity openAbout(MainActivity main) {
        MainTabs.open(main, 4, MineFragment.class).getView().findViewById(R.id.item_about).performClick();
        return AppStart.follow(main, AboutActivity.class);
    }

    private static void hold(View view, long millis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.advance(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aNewerVersionInTheStoreIsOfferedAndAboutOpensTheStoreForIt() {
        // The store announces version 2 (the app is 1) through remote config.
        AppStart.remoteConfig("json_app_version_in_store", "{\"int_versioncode\":2,\"str_versionname\":\"1.1\","
                + "\"str_title\":\"Version 1.1 is out\",\"str_whatsnew\":\"Faster;Smaller\",\"bl_compulsory_upgrading\":false}");
        MainActivity main = AppStart.launch();
        AppStart.advance(600);
        Dialog update = MainTabs.dialogShowing(R.id.update_version_title, "Version 1.1 is out");
        assertNotNull(update);
        assertEquals("Faster\nSmaller\n", ((TextView) update.findViewById(R.id.update_version_content)).getText().toString());
        update.findViewById(R.id.update_version_ok).performClick();
        assertFalse(update.isShowing());
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());

        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.item_about).findViewById(R.id.tv_new_tips).getVisibility());
        AboutActivity about = openAbout(main);
        assertEquals(app.getString(R.string.about_activity_update_version),
                ((TextView) about.findViewById(R.id.new_version)).getText().toString());
        View check = about.findViewById(R.id.check_new_version);
        assertTrue(check.isClickable());
        check.performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(store, market.getDataString());

        // Seen once, the dialog is not offered again for the same version.
        AppStart.launch();
        AppStart.advance(600);
        assertNull(MainTabs.dialogShowing(R.id.update_version_title, "Version 1.1 is out"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensSharePageAndWebsite() {
        AboutActivity about = openAbout(AppStart.launch());
        assertEquals("Version 1.0-202209271631", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
        assertEquals(app.getString(R.string.about_activity_version_best_new),
                ((TextView) about.findViewById(R.id.new_version)).getText().toString());
        assertFalse(about.findViewById(R.id.check_new_version).isClickable());

        about.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=call.recorder.automatic.acr"));
        about.findViewById(R.id.like_us_on_facebook).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.web_us_link).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("https://"));
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void holdingTheVersionOpensTheTestUserLogin() {
        AboutActivity about = openAbout(AppStart.launch());
        View version = about.findViewById(R.id.new_version);
        hold(version, 3000);
        assertNull(shadowOf(about).getNextStartedActivity());
        hold(version, 15000);
        LoginForTestUserActivity login = AppStart.follow(about, LoginForTestUserActivity.class);

        ((EditText) login.findViewById(R.id.et_area)).setText("1");
        ((EditText) login.findViewById(R.id.et_number)).setText("6505550123");
        login.findViewById(R.id.tv_login).performClick();
        AppStart.waitUntil("logged in", login::isFinishing);
        assertEquals("+16505550123", MmkvPrefs.get("pref_login_uid", ""));
        assertTrue(BackendServer.shared().store().account("+16505550123").signedIn);

        // Once someone is logged in, the hidden entry stays closed.
        hold(about.findViewById(R.id.new_version), 15000);
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void afterAnUpdateServerModeShowsWhatIsNewOnce() throws Exception {
        MergeSupport.subscribe("crp_1_year");
        // The app starts again after an update from version 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionChecker_current_version_code", 0).commit();
        AppVersion.updateVersionRecord(app);
        try {
            MainActivity main = AppStart.launch();
            AppStart.advance(600);
            Intent shown = shadowOf(main).getNextStartedActivity();
            while (shown != null && !shown.getComponent().getClassName().equals(MergeReleaseNoteActivity.class.getName())) {
                shown = shadowOf(main).getNextStartedActivity(); // the server mode's own guides
            }
            assertNotNull(shown);
            MergeReleaseNoteActivity notes = Robolectric.buildActivity(MergeReleaseNoteActivity.class, shown).setup().get();
            assertTrue(((TextView) notes.findViewById(R.id.tv_content)).getText().toString()
                    .startsWith("- Record calls on Android 10 and later through the service number.\n"));
            notes.findViewById(R.id.iv_close).performClick();
            assertTrue(notes.isFinishing());

            MainActivity again = AppStart.launch();
            AppStart.advance(600);
            for (Intent next = shadowOf(again).getNextStartedActivity(); next != null; next = shadowOf(again).getNextStartedActivity()) {
                assertFalse(next.getComponent().getClassName().equals(MergeReleaseNoteActivity.class.getName()));
            }
        } finally {
            MergeSupport.subscribe(null);
        }
    }
}
