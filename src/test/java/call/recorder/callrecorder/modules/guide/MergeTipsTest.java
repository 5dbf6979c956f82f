package call.recorder.callrecorder.modules.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.external.floatview.FloatWindowClickEvent;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.RecordNotifiTipsActivity;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.network.ApiConfig;

/** The merge tips: shown once before the first call to the service number, then it is dialled. */
@RunWith(RobolectricTestRunner.class)
public class MergeTipsTest {

    @BeforeClass
    public static void backend() {
        BackendServer.shared();
    }

    /** A signed-in subscriber who has granted the permissions. */
    @Before
    public void subscriber() throws Exception {
        Guides.subscribed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionGroups.allPermissions);
        MmkvPrefs.put("pref_login_uid", "u1");
    }

    @After
    public void unsubscribe() throws Exception {
        Guides.subscribed(false);
    }

    /** The tips screen: its steps, and OK closes it. */
    private static void assertTips(Activity tips, int steps) {
        assertEquals(tips.getString(steps), ((TextView) tips.findViewById(R.id.tv_guide_steps)).getText().toString());
        tips.findViewById(R.id.btn_ok).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void recordTabShowsTheOutgoingTipsOnceThenDials() {
        MainActivity main = AppStart.launch();
        AppStart.idle();
        shadowOf(main).getNextStartedActivity(); // the guide that a new subscription opens once
        Guides.tab(main, 2);
        for (int call = 0; call < 2; call++) {
            main.findViewById(R.id.btn_call).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        }
        // Most recent first: the dial of the second tap, then the tips of the first.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(ApiConfig.servicePhoneNumber, dial.getData().getSchemeSpecificPart());
        assertTips(AppStart.follow(main, MergeOutgoingTipsActivity.class), R.string.guide_merge_outgoing_steps);
    }

    @Test
    public void floatButtonInAnIncomingCallShowsTheIncomingTipsOnceThenDials() {
        // In an incoming call the recorder service points the service number at the incoming one.
        MmkvPrefs.put("pref_crp_subs_content", "crp_1_week");
        MmkvPrefs.put("pref_local_service_num", ApiConfig.backupServicePhoneNumber);
        ServiceController<CallRecordService> service = Robolectric.buildService(CallRecordService.class).create();
        try {
            EventBus.getDefault().post(new FloatWindowClickEvent());
            Intent intent = shadowOf(service.get()).getNextStartedActivity();
            assertEquals("floatBtn", intent.getStringExtra("show_record_tips_from"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            AppStart.idle();
            shadowOf(main).getNextStartedActivity(); // the guide that a new subscription opens once
            RecordNotifiTipsActivity ask = AppStart.follow(main, RecordNotifiTipsActivity.class);
            ask.findViewById(R.id.ok).performClick();
            assertTips(AppStart.follow(ask, MergeIncomingTipsActivity.class), R.string.guide_merge_incoming_steps);

            ask.findViewById(R.id.ok).performClick();
            Intent dial = shadowOf(ask).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals(ApiConfig.backupServicePhoneNumber, dial.getData().getSchemeSpecificPart());
        } finally {
            service.destroy();
        }
    }
}
