package call.recorder.callrecorder.modules.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.RecordFragment;
import call.recorder.callrecorder.network.MergeSupport;

import com.airbnb.lottie.LottieAnimationView;

@RunWith(RobolectricTestRunner.class)
public class BootGuideActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.shared();
    }

    /** The guide page shown: its fragment's view inside the navigation host. */
    private static View page(BootGuideActivity guide) {
        return guide.getSupportFragmentManager().findFragmentById(R.id.boot_guide_container)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    @Test
    public void howToUseMenuStepsThroughEightPagesByTapsAndFinishes() throws Exception {
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.iv_menu).performClick();
        main.findViewById(R.id.rl_menu_how_to_use).performClick();
        BootGuideActivity guide = AppStart.follow(main, BootGuideActivity.class);
        assertEquals("howtouse", guide.source);

        for (int n = 1; n <= 8; n++) {
            View page = page(guide);
            LottieAnimationView animation = page.findViewById(R.id.lottie_animation_view);
            AppStart.waitUntil("animation", () -> animation.getComposition() != null);
            assertEquals(guide.getResources().getIdentifier("bootGuideFragment" + n, "id", guide.getPackageName()),
                    Navigation.findNavController(page).getCurrentDestination().getId());
            assertEquals(guide.getString(guide.getResources().getIdentifier("guide_boot_step" + n, "string", guide.getPackageName())),
                    ((TextView) page.findViewById(R.id.tv_guide_step)).getText().toString());
            if (n < 8) {
                page.findViewById(R.id.lottie_animation_view).performClick();
                AppStart.idle();
            }
        }
        assertFalse(guide.isFinishing());
        page(guide).findViewById(R.id.tv_ok).performClick();
        assertTrue(guide.isFinishing());
        // From the menu the guide only closes: the main screen is not started again.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals(true, PreferenceStore.getValue(guide, "pref_is_show_guide_page", false));
    }

    @Test
    public void afterSubscribingTheGuideOpensAndSkipOrBackFollowTheFromExtra() throws Exception {
        MergeSupport.subscribe("crp_1_week");
        try {
            MainActivity main = AppStart.launch();
            assertEquals("mergeRecord", main.getIntent().getStringExtra("recordPlan"));
            AppStart.idle();
            // The record tab's billing check opens the guide once, from "guide".
            BootGuideActivity guide = AppStart.follow(main, BootGuideActivity.class);
            assertEquals("guide", guide.source);

            // Back asks first; cancel stays in the guide.
            guide.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel).performClick();
            assertFalse(guide.isFinishing());
            page(guide).findViewById(R.id.lottie_animation_view).performClick();
            AppStart.idle();
            page(guide).findViewById(R.id.tv_skip).performClick();
            assertTrue(guide.isFinishing());
            assertEquals(true, PreferenceStore.getValue(guide, "pref_is_show_guide_page", false));
            Intent restart = shadowOf(guide).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals("mergeRecord", restart.getStringExtra("recordPlan"));

            // The record tab's "what is this" opens it from "howtouse": leaving it only closes it.
            MainTabs.open(main, 2, RecordFragment.class);
            main.findViewById(R.id.what_layout).performClick();
            guide = AppStart.follow(main, BootGuideActivity.class);
            assertEquals("howtouse", guide.source);
            guide.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ok).performClick();
            assertTrue(guide.isFinishing());
            assertNull(shadowOf(guide).getNextStartedActivity());
        } finally {
            MergeSupport.subscribe(null);
        }
    }
}
