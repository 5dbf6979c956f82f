package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.event.LoginSuccessEvent;
import call.recorder.callrecorder.modules.guide.MergeOutgoingTipsActivity;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    private BackendStore store;

    @Before
    public void setUp() {
        store = MergeSupport.reset();
        store.addServiceNumber("44", "443300000001", "0", "United Kingdom", "GB");
        store.addServiceNumber("44", "443300000002", "0", "London", "GB");
        store.addServiceNumber("44", "443300000003", "1", "United Kingdom", "GB");
        store.addServiceNumber("1", "15555550199", "0", "United States", "US");
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
    }

    /** Taps the record tab's call button and confirms the dial tips sheet. */
    private static void callFromRecordTab(MainActivity main) {
        RecordFragment record = MainTabs.open(main, 2, RecordFragment.class);
        record.getView().findViewById(R.id.btn_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        AppStart.idle();
    }

    /**
     * After the sign-in the service numbers of the account's country come from the server; the user
     * picks another outgoing one, and the record tab dials it (after the merge tips, shown once).
     */
    @Test
    public void chosenServiceNumberIsTheOneDialled() {
        MergeSupport.signIn();
        shadowOf(AppStart.app()).grantPermissions(PermissionGroups.allPermissions);
        MainActivity main = MergeSupport.launchSubscriber("GPA.3000-0000-0000-00003");
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        EventBus.getDefault().post(new LoginSuccessEvent());
        AppStart.waitUntil("service numbers", () -> !MmkvPrefs.get("pref_incoming_service_num", "").isEmpty());
        assertEquals("+443300000002", MmkvPrefs.get("pref_local_service_num", ""));
        assertEquals("+443300000003", MmkvPrefs.get("pref_incoming_service_num", ""));

        ServiceNumActivity numbers = AppStart.open(main, me.findViewById(R.id.item_service_num), ServiceNumActivity.class);
        Fragment outgoing = numbers.getSupportFragmentManager().getFragments().get(0);
        ListView list = outgoing.getView().findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("+443300000001", MmkvPrefs.get("pref_local_service_num", ""));
        assertTrue(((TextView) outgoing.getView().findViewById(R.id.num_layout).findViewById(R.id.tv_title))
                .getText().toString().contains("United Kingdom"));
        numbers.onBackPressed();
        assertEquals(11, shadowOf(numbers).getResultCode());

        callFromRecordTab(main);
        MergeOutgoingTipsActivity tips = AppStart.follow(main, MergeOutgoingTipsActivity.class);
        assertEquals(tips.getString(R.string.guide_merge_outgoing_steps),
                ((TextView) tips.findViewById(R.id.tv_guide_steps)).getText().toString());
        tips.findViewById(R.id.btn_ok).performClick();
        assertTrue(tips.isFinishing());

        callFromRecordTab(main);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+443300000001", call.getData().getSchemeSpecificPart());
    }
}
