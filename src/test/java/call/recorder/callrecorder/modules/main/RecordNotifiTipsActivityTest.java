package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.external.floatview.FloatWindowClickEvent;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.guide.MergeIncomingTipsActivity;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class RecordNotifiTipsActivityTest {

    @Before
    public void setUp() {
        MergeSupport.reset();
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
    }

    /** The floating record button asks "call the service number?"; one number for both directions shows the incoming tips first. */
    private RecordNotifiTipsActivity tapFloatingButton(MainActivity main) {
        EventBus.getDefault().post(new FloatWindowClickEvent());
        AppStart.idle();
        Intent intent = shadowOf(AppStart.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("floatBtn", intent.getStringExtra("show_record_tips_from"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppStart.idle();
        return AppStart.follow(again, RecordNotifiTipsActivity.class);
    }

    @Test
    public void floatingButtonDialsTheServiceNumber() {
        MergeSupport.signIn();
        PreferenceStore.putValue(AppStart.app(), "pref_is_show_guide_page", true);
        MmkvPrefs.put("pref_local_service_num", "+443300000001");
        MmkvPrefs.put("pref_incoming_service_num", "+443300000001");
        shadowOf(AppStart.app()).grantPermissions(PermissionGroups.allPermissions);
        MainActivity main = MergeSupport.launchSubscriber("GPA.4000-0000-0000-00004");
        Robolectric.buildService(CallRecordService.class).create();
        shadowOf(AppStart.app()).clearNextStartedActivities();

        RecordNotifiTipsActivity ask = tapFloatingButton(main);
        ask.findViewById(R.id.ok).performClick();
        MergeIncomingTipsActivity tips = AppStart.follow(ask, MergeIncomingTipsActivity.class);
        assertEquals(tips.getString(R.string.guide_merge_incoming_steps),
                ((TextView) tips.findViewById(R.id.tv_guide_steps)).getText().toString());
        assertTrue(ask.isFinishing());

        ask = tapFloatingButton(main);
        ask.findViewById(R.id.ok).performClick();
        Intent call = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+443300000001", call.getData().getSchemeSpecificPart());
        assertEquals(1, (int) MmkvPrefs.get("pref_dial_service_num_times", 0));
    }
}
