package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static MainActivity startApp() {
        MainActivity main = AppStart.launch();
        assertEquals("localRecord", main.getIntent().getStringExtra("recordPlan"));
        AppStart.idle();
        return main;
    }

    /** The launcher reaches the main screen; each of its tabs shows its page. */
    @Test
    public void launcherReachesMainScreenWhoseTabsShowTheirPages() {
        MainActivity main = startApp();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        String[] titles = {"Recordings", "Dial", "Voice memo", "Help", "Me"};
        Class<?>[] shown = {MergeListFragment.class, FragmentDial.class, LocalRecordFragment.class,
                call.recorder.callrecorder.modules.guide.UseInstructionFragment.class, MineFragment.class};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = shown.length - 1; i >= 0; i--) {
            assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
            tabs.getTabAt(i).select();
            AppStart.idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment visible = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                    visible = f;
                }
            }
            assertEquals(shown[i], visible.getClass());
        }
    }

    @Test
    public void permissionBannerAsksAndHidesOnceGranted() {
        MainActivity main = startApp();
        View banner = main.findViewById(R.id.ll_main_permission);
        assertEquals(View.VISIBLE, banner.getVisibility());

        main.findViewById(R.id.tv_request).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions)
                .containsAll(java.util.Arrays.asList(PermissionHelper.requiredPermissions)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(100, request.requestedPermissions, granted);
        AppStart.idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
