package call.recorder.callrecorder.commons.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.callrecorder.dao.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    /** The first start records the installed version; a start after an upgrade keeps the old one as previous and flags what's new. */
    @Test
    public void startsRecordTheInstallAndTheUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, AppVersion.getCurrentVersionCode(app));
        assertTrue(AppVersion.isFirstInstall(app));
        assertTrue(AppVersion.isSameVersion(app));
        assertFalse(AppVersion.isShowWhatsNew(app));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("VersionChecker_first_install_version_code", 0)
                .putInt("VersionChecker_prev_version_code", 0)
                .putInt("VersionChecker_current_version_code", 0).commit();
        AppVersion.updateVersionRecord(app);

        assertEquals(0, AppVersion.getPrevVersionCode(app));
        assertEquals(1, AppVersion.getCurrentVersionCode(app));
        assertFalse(AppVersion.isFirstInstall(app));
        assertTrue(AppVersion.isShowWhatsNew(app));
        assertEquals(true, PreferenceStore.getValue(app, "pref_show_update_summary", false));
    }
}
