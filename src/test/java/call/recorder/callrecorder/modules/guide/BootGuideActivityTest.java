package call.recorder.callrecorder.modules.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BootGuideActivityTest {

    /** The page shown: its fragment's view inside the navigation host. */
    static View page(BootGuideActivity guide) {
        return guide.getSupportFragmentManager().findFragmentById(R.id.boot_guide_container)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    /** Waits for the view's animation file, which Lottie reads on its own thread. */
    static void awaitAnimation(LottieAnimationView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getComposition() == null; i++) {
            Thread.sleep(10);
            AppStart.idle();
        }
        assertNotNull(view.getComposition());
    }

    @Test
    public void howToUseMenuStepsThroughEightPagesByTapsAndFinishes() throws Exception {
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.iv_menu).performClick();
        main.findViewById(R.id.rl_menu_how_to_use).performClick();
        BootGuideActivity guide = AppStart.follow(main, BootGuideActivity.class);
        assertEquals("howtouse", guide.source);

        String[] steps = guide.getResources().getStringArray(0 == 0 ? R.array.viewpage_item_accessibility_guide_title : 0);
        for (int n = 1; n <= 8; n++) {
            View page = page(guide);
            awaitAnimation(page.findViewById(R.id.lottie_animation_view));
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
}
