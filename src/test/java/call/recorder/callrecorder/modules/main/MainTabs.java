package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.SongDatabaseHelper;

/** Test helper: the main screen's tabs, its dialogs, and a new process for each test. */
public final class MainTabs {

    private MainTabs() {
    }

    /** The singletons of the last test (bus, database, remote config) go, as in a new process. */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppVersion.class, "latestVersionInfo", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SongDatabaseHelper.class, "instance", null);
    }

    /** Selects the tab at position and gives back its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(MainActivity main, int position, Class<T> type) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(position).select();
        AppStart.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The dialog on screen whose view textId shows text. */
    public static Dialog dialogShowing(int textId, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.isShowing() ? (TextView) dialog.findViewById(textId) : null;
            if (view != null && text.contentEquals(view.getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (answers come from worker threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            AppStart.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out: " + what);
    }
}
