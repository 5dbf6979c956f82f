package call.recorder.callrecorder.commons.firebase.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAppWithinActivityTest {

    /** The page lists what's new line by line; close just leaves, update opens the store for the app. */
    @Test
    public void whatIsNewShowsAndUpdateOpensTheStoreForTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        NewVersionInfo info = new NewVersionInfo();
        info.setWhatsNew("Faster sync;Smaller files");
        Intent intent = new Intent(app, UpgradeAppWithinActivity.class).putExtra("upgrade_info", info);

        UpgradeAppWithinActivity later = Robolectric.buildActivity(UpgradeAppWithinActivity.class, intent).setup().get();
        assertEquals("Faster sync\nSmaller files",
                ((TextView) later.findViewById(R.id.update_version_content)).getText().toString());
        assertEquals(false, PreferenceStore.getValue(app, "is_show_update_dialog", true));
        later.findViewById(R.id.update_version_close).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());

        UpgradeAppWithinActivity update = Robolectric.buildActivity(UpgradeAppWithinActivity.class, intent).setup().get();
        update.findViewById(R.id.update_version_ok).performClick();
        assertTrue(update.isFinishing());
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
