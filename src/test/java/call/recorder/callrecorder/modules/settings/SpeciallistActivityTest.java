package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class SpeciallistActivityTest {

    /** The device's address book: one contact, Ann, with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI});
                c.addRow(new Object[]{"7", "Ann", null});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && selection.endsWith("= 7")) {
                c.addRow(new Object[]{"+1 555-0123"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void chooseSource(SettingsActivity settings, int which) {
        settings.findViewById(R.id.record_layout).performClick();
        ListView sources = SettingsNav.lastDialog(settings).findViewById(R.id.md_list);
        sources.performItemClick(sources.getChildAt(which), which, which);
        AppStart.idle();
    }

    @Test
    public void specialListIsRefusedWhileEmptyAndTakesPickedContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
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
        for (int i = 0; i < 100 && contacts.getAdapter() == null; i++) {
            Thread.sleep(20);
            AppStart.idle();
        }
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
