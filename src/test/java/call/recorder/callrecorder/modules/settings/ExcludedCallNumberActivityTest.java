package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class ExcludedCallNumberActivityTest {

    @Test
    public void typedNumberIsExcludedOnceAndTheRecorderSkipsIt() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = SettingsNav.openSettings();
        settings.findViewById(R.id.excluded_layout).performClick();
        ExcludedCallNumberActivity excluded = SettingsNav.follow(settings, ExcludedCallNumberActivity.class);
        ListView list = excluded.findViewById(R.id.excluded_listview);

        SettingsNav.typeNumber(excluded, "5550100");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, RecordDao.getExcludedContacts(app).size());

        SettingsNav.typeNumber(excluded, "5550100");
        assertEquals(app.getString(R.string.excludedcall_add_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, RecordDao.getExcludedContacts(app).size());

        assertFalse(CommonUtils.shouldRecordCall(app, "5550100", ""));
        assertTrue(CommonUtils.shouldRecordCall(app, "5550199", ""));
    }

    @Test
    public void selectedNumbersAreDeletedFromTheListAndTheTable() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = SettingsNav.openSettings();
        settings.findViewById(R.id.excluded_layout).performClick();
        ExcludedCallNumberActivity excluded = SettingsNav.follow(settings, ExcludedCallNumberActivity.class);
        SettingsNav.typeNumber(excluded, "5550100");
        SettingsNav.typeNumber(excluded, "5550101");
        ListView list = excluded.findViewById(R.id.excluded_listview);

        list.setItemChecked(1, true);
        AppStart.idle();
        excluded.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        SettingsNav.lastDialog(excluded).findViewById(R.id.ok).performClick();
        AppStart.idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, RecordDao.getExcludedContacts(app).size());
        assertEquals("5550100", RecordDao.getExcludedContacts(app).get(0).contactPhone);
        assertTrue(CommonUtils.shouldRecordCall(app, "5550101", ""));
    }
}
