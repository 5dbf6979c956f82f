package call.recorder.callrecorder.modules.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.settings.FAQActivity;
import call.recorder.callrecorder.modules.settings.FeedBackActivity;
import call.recorder.callrecorder.modules.settings.SupportDeviceActivity;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class UseInstructionFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.shared();
    }

    /** A guide screen of the help tab: its steps, and OK closes it. */
    private static void assertSteps(Activity screen, int steps) {
        assertEquals(screen.getString(steps), ((TextView) screen.findViewById(R.id.tv_guide_steps)).getText().toString());
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpTabOfThePhoneRecorderOpensItsGuides() {
        MainActivity main = AppStart.launch();
        AppStart.idle();
        View help = MainTabs.open(main, 3, UseInstructionFragment.class).getView();
        assertEquals(View.GONE, help.findViewById(R.id.merge_layout).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.local_layout).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.tv_devices).getVisibility());
        // Android 10+ with the accessibility service off offers its guide.
        assertEquals(View.VISIBLE, help.findViewById(R.id.card_accessibility).getVisibility());

        assertSteps(AppStart.open(main, help.findViewById(R.id.card_local), LocalGuideActivity.class), R.string.guide_local_steps);
        AppStart.open(main, help.findViewById(R.id.card_accessibility), AccessibilityGuideActivity.class);
        AppStart.open(main, help.findViewById(R.id.tv_faq), FAQActivity.class);
        AppStart.open(main, help.findViewById(R.id.tv_feedback), FeedBackActivity.class);
    }

    @Test
    public void helpTabOfASubscriberOpensTheServiceNumberGuides() throws Exception {
        MergeSupport.subscribe("crp_1_week");
        try {
            MainActivity main = AppStart.launch();
            AppStart.idle();
            shadowOf(main).getNextStartedActivity(); // the guide that a new subscription opens once
            View help = MainTabs.open(main, 3, UseInstructionFragment.class).getView();
            assertEquals(View.VISIBLE, help.findViewById(R.id.merge_layout).getVisibility());
            assertEquals(View.GONE, help.findViewById(R.id.local_layout).getVisibility());

            BootGuideActivity guide = AppStart.open(main, help.findViewById(R.id.card_merge_outgoing), BootGuideActivity.class);
            assertNull(guide.source);
            assertSteps(AppStart.open(main, help.findViewById(R.id.card_merge_incoming), MergeIncomingGuideActivity.class),
                    R.string.guide_merge_incoming_steps);
            help.findViewById(R.id.btn_upgrade).performClick();
            assertEquals(SubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            AppStart.open(main, help.findViewById(R.id.tv_devices), SupportDeviceActivity.class);
        } finally {
            MergeSupport.subscribe(null);
        }
    }
}
