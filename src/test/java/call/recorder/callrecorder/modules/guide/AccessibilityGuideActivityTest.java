package call.recorder.callrecorder.modules.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.AccessibilityGuideTipsActivity;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityGuideActivityTest {

    private static boolean shows(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void helpTabCardPagesThroughTheGuideToOk() {
        MainActivity main = AppStart.launch();
        AppStart.idle();
        View help = MainTabs.open(main, 3, UseInstructionFragment.class).getView();
        AccessibilityGuideActivity guide = AppStart.open(main, help.findViewById(R.id.card_accessibility),
                AccessibilityGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        TextView next = guide.findViewById(R.id.btn_next);
        String[] titles = guide.getResources().getStringArray(R.array.viewpage_item_accessibility_guide_title);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertTrue(shows(pager, titles[i]));
            assertEquals(guide.getString(i < titles.length - 1 ? R.string.text_next : R.string.text_boot_guide8_ok), next.getText().toString());
            assertFalse(guide.isFinishing());
            next.performClick();
            AppStart.idle();
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void meTabSwitchOpensTheSettingsWithTheTipsOverThem() {
        MainActivity main = AppStart.launch();
        AppStart.idle();
        MainTabs.open(main, 4, MineFragment.class);
        View toggle = main.findViewById(R.id.sc_accessibility_choose);
        toggle.setPressed(true);
        toggle.performClick();
        // The tips are started last, over the settings.
        AccessibilityGuideTipsActivity tips = AppStart.follow(main, AccessibilityGuideTipsActivity.class);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        tips.findViewById(R.id.tv_got_it).performClick();
        assertTrue(tips.isFinishing());

        // Back from the settings with the service turned on, the tips close by themselves.
        ActivityController<AccessibilityGuideTipsActivity> again =
                Robolectric.buildActivity(AccessibilityGuideTipsActivity.class).create().start();
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                main.getPackageName() + "/" + CallAccessibilityService.class.getName());
        assertTrue(again.resume().get().isFinishing());
    }
}
