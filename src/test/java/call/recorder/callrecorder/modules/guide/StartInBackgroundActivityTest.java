package call.recorder.callrecorder.modules.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class StartInBackgroundActivityTest {

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void batteryTipsOpenTheAppSettingsWithTheLoopingOverlay() throws Exception {
        // A phone where the app already has its permissions, the overlay and the accessibility
        // service, but still runs under battery limits.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.requiredPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + CallAccessibilityService.class.getName());

        MainActivity main = AppStart.launch();
        AppStart.advance(500);
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_battery_title), ((TextView) tips.findViewById(R.id.title)).getText().toString());
        tips.findViewById(R.id.yes).performClick();

        StartInBackgroundActivity overlay = AppStart.follow(main, StartInBackgroundActivity.class);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        LottieAnimationView demo = overlay.findViewById(R.id.start_in_bg_anim);
        LottieAnimationView overlayDemo = overlay.findViewById(R.id.overlay_anim);
        AppStart.waitUntil("animations", () -> demo.getComposition() != null && overlayDemo.getComposition() != null);
        // The demo plays, shows the switch off when it ends, and plays again 1.5 s later.
        final int[] plays = {0};
        demo.addAnimatorUpdateListener(animation -> plays[0] += demo.getProgress() == 0f ? 1 : 0);
        AppStart.advance(1600);
        assertEquals(R.drawable.ic_red_off, icon(overlay.findViewById(R.id.start_in_bg_icon)));
        assertEquals(R.drawable.ic_red_off, icon(overlay.findViewById(R.id.overlay_icon)));
        int played = plays[0];
        assertTrue(played > 0);
        AppStart.advance(1600);
        assertTrue(plays[0] > played);

        assertFalse(overlay.isFinishing());
        overlay.findViewById(R.id.perm_guide_container).performClick();
        assertTrue(overlay.isFinishing());
    }
}
