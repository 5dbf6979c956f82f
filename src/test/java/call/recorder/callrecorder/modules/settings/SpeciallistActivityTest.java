package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class SpeciallistActivityTest {

    private static void chooseSource(SettingsActivity settings, int which) {
        settings.findViewById(R.id.record_layout).performClick();
        ListView sources = SettingsNav.lastDialog(settings).findViewById(R.id.md_list);
        sources.performItemClick(sources.getChildAt(which), which, which);
        AppStart.idle();
    }

    @Test
    public void specialListIsRefusedWhileEmptyAndTakesPickedContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactsHost.install();
        ContactsHost.add("Ann", "+1 555-0123");
        shadowOf(app).grantPermissions(PermissionHelper.contactsPermissions);
        SettingsActivity settings = SettingsNav.openSettings();
        TextView source = SettingsNav.row(settings, R.id.record_layout, R.id.tv_des);

        chooseSource(settings, 3);
        assertEquals(app.getString(R.string.special_list_empty_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceStore.getValue(app, "callnumber_source", 0));
        assertEquals("Record all", source.getText().toString());

        settings.findViewById(R.id.special_layout).performClick();
        SpeciallistActivity special = SettingsNav.follow(settings, SpeciallistActivity.class);
        SettingsNav.addFromMenu(special, R.id.excluded_select_contacts);
        SelectContactAddExcluded picker = SettingsNav.follow(special, SelectContactAddExcluded.class);
        ListView contacts = picker.findViewById(android.R.id.list);
        AppStart.waitUntil("contacts", () -> contacts.getAdapter() != null);
        assertEquals(1, contacts.getAdapter().getCount());
        shadowOf(contacts).populateItems();
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.selected, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(special).receiveResult(shadowOf(special).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), result);
        SettingsNav.back();
        assertEquals(1, ((ListView) special.findViewById(R.id.excluded_listview)).getAdapter().getCount());
        assertEquals("15550123", RecordDao.getSpecialContacts(app).get(0).contactPhone);

        SettingsNav.back();
        chooseSource(settings, 3);
        assertEquals(3, PreferenceStore.getValue(app, "callnumber_source", 0));
        assertEquals("Special list", source.getText().toString());
        assertTrue(CommonUtils.shouldRecordCall(app, "+1 555-0123", "Ann"));
        assertFalse(CommonUtils.shouldRecordCall(app, "5550199", ""));
    }
}
