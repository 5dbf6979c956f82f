package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.PermissionGroups;

@RunWith(RobolectricTestRunner.class)
public class FragmentDialTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        BackendServer.shared();
    }

    @Before
    public void setUp() {
        AppStart.freshProcess();
    }

    private static void press(View pad, int... keys) {
        for (int key : keys) {
            View button = pad.findViewById(key);
            button.setPressed(true);
            button.setPressed(false);
        }
    }

    private void answer(MainActivity main, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The permission screen's answer, handed to the screen as Android does.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        AppStart.idle();
    }

    @Test
    public void keysBuildTheNumberAndTheCallIsPlaced() {
        shadowOf(app).grantPermissions(PermissionGroups.phonePermissions);
        MainActivity main = AppStart.launch();
        View pad = MainTabs.open(main, 1, FragmentDial.class).getView();
        EditText digits = pad.findViewById(R.id.digits);
        View delete = pad.findViewById(R.id.deleteButton);
        assertFalse(delete.isEnabled());

        press(pad, R.id.six, R.id.five, R.id.zero, R.id.five, R.id.five, R.id.five, R.id.zero, R.id.one, R.id.four, R.id.two, R.id.nine);
        assertEquals("65055501429", digits.getText().toString());
        assertTrue(delete.isEnabled());
        pad.findViewById(R.id.delete_layout).performClick();
        assertEquals("6505550142", digits.getText().toString());

        pad.findViewById(R.id.dialpad_floating_action_button).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:6505550142", call.getDataString());

        // Holding 0 gives "+"; holding delete clears the number.
        pad.findViewById(R.id.delete_layout).performLongClick();
        assertEquals("", digits.getText().toString());
        View zero = pad.findViewById(R.id.zero);
        zero.setPressed(true);
        zero.performLongClick();
        zero.setPressed(false);
        press(pad, R.id.four, R.id.four, R.id.star, R.id.pound);
        assertEquals("+44*#", digits.getText().toString());
    }

    @Test
    public void anEmergencyNumberOpensTheDiallerInstead() {
        shadowOf(app).grantPermissions(PermissionGroups.phonePermissions);
        MainActivity main = AppStart.launch();
        View pad = MainTabs.open(main, 1, FragmentDial.class).getView();
        press(pad, R.id.one, R.id.one, R.id.two);
        pad.findViewById(R.id.dialpad_floating_action_button).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }

    @Test
    public void callPermissionIsAskedThenTheCallGoesOutAndARefusalLeadsToSettings() {
        MainActivity main = AppStart.launch();
        View pad = MainTabs.open(main, 1, FragmentDial.class).getView();
        press(pad, R.id.five, R.id.five, R.id.five);
        View call = pad.findViewById(R.id.dialpad_floating_action_button);

        call.performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(PermissionGroups.phonePermissions)));
        shadowOf(main).clearNextStartedActivities();
        answer(main, false);
        assertTrue(MmkvPrefs.get("boolean_call_denied", false));
        // The refusal was of the call permission only: contacts are still asked for.
        assertFalse(MmkvPrefs.get("boolean_contact_denied", false));
        call.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        MmkvPrefs.put("boolean_call_denied", false);
        call.performClick();
        answer(main, true);
        Intent placed = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:555", placed.getDataString());
    }

    @Test
    public void aPickedContactFillsInItsNumber() {
        ContactsHost.install();
        long contact = ContactsHost.add("Ann", "650-555-0142");
        MainActivity main = AppStart.launch();
        View pad = MainTabs.open(main, 1, FragmentDial.class).getView();
        pad.findViewById(R.id.dialpad_contact_layout).performClick();
        answer(main, true);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contact)));
        AppStart.advance(50);
        assertEquals("(650) 555-0142", ((EditText) pad.findViewById(R.id.digits)).getText().toString());
    }

    @Test
    public void theDialToRecordNotificationOpensTheDialPad() {
        AppStart.launch();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(10);
        assertEquals(app.getString(R.string.callrecorder_enable_recording_notification_tips),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppStart.idle();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertNull(main.getIntent().getExtras().get("come_from_notification"));
    }
}
