package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;

import com.milelia.call.control.RecorderFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.modules.service.PhoneHost;

/**
 * Test helper: the app as the user walks it (launcher, Me tab, "Recording settings"), keeping every
 * screen it opens so that leaving the app ends the session; and one recording from a fed microphone.
 */
public final class SettingsNav {

    /** The screens of the task, bottom first; all but the top one are stopped. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** True while the top screen is stopped too (the user left the app). */
    private static boolean left;
    /** The test the stack belongs to (each test has its own Application). */
    private static Application owner;

    private SettingsNav() {
    }

    /** Sends the launcher intent and follows InitActivity to the main screen. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            owner = app;
            stack.clear();
            left = false;
            AppStart.freshProcess();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        AppStart.idle();
        return follow(init, MainActivity.class);
    }

    /**
     * Starts the activity that the given one started last, with the intent it was sent; the screen
     * below goes to the back stack as on a device.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        AppStart.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> below = left ? null : top();
        if (below != null) {
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        stack.add(controller);
        left = false;
        if (below != null) {
            below.stop();
        }
        AppStart.idle();
        return controller.get();
    }

    /** The top screen has finished: it goes, and the one below comes back. */
    public static Activity back() {
        ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
        gone.pause();
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            below.restart().resume(); // restart() starts it too
        }
        gone.stop().destroy();
        AppStart.idle();
        return below != null ? below.get() : null;
    }

    private static ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The user leaves the app (Home): the top screen stops too, and the session ends. */
    public static void leaveApp() {
        top().pause().stop();
        left = true;
        AppStart.idle();
    }

    public static SettingsActivity openSettings() {
        MainActivity main = launch();
        MainTabs.open(main, 4, MineFragment.class).getView().findViewById(R.id.item_setting).performClick();
        return follow(main, SettingsActivity.class);
    }

    public static <T extends View> T row(Activity activity, int rowId, int viewId) {
        return activity.findViewById(rowId).findViewById(viewId);
    }

    /** The dialog the given screen showed last, if it is still showing. */
    public static Dialog lastDialog(Activity owner) {
        AppStart.idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != owner) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == owner) {
                return dialogs.get(i).isShowing() ? dialogs.get(i) : null;
            }
        }
        return null;
    }

    /** The "+" of the excluded and special lists, then the given entry of its popup. */
    public static void addFromMenu(Activity list, int entryId) {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.excluded_menu, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entryId).performClick();
        AppStart.idle();
    }

    /** Types a number into the add-number dialog of the excluded and special lists and saves it. */
    public static void typeNumber(Activity list, String number) {
        addFromMenu(list, R.id.excluded_add);
        Dialog dialog = lastDialog(list);
        ((EditText) dialog.findViewById(R.id.edit_number)).setText(number);
        dialog.findViewById(R.id.save).performClick();
        AppStart.idle();
    }

    private static boolean hasModuleFile(File dir) {
        String[] names = dir.list();
        for (String name : names != null ? names : new String[0]) {
            if (name.startsWith("rec_")) {
                return true;
            }
        }
        return false;
    }

    /** External storage as on a device, with the default recordings folder in place. */
    public static void mountStorage() {
        AppStart.mountStorage();
        new File(StoragePaths.callRecorderDir).mkdirs();
    }

    /**
     * One recording through the app's recorder module, from the phone's microphone (PhoneHost);
     * returns the recordings (not the module's log) that appeared in dir.
     */
    public static List<File> recordInto(File dir) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<String>();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhoneHost.microphone(10);
        try {
            RecorderManager manager = RecorderManager.getInstance(app);
            RecorderFacade facade = manager.getCallModule();
            facade.startRecording(app);
            AppStart.waitUntil("recording", manager::isRecording);
            Thread.sleep(300);
            facade.stopRecording(app);
            AppStart.waitUntil("stopped", () -> !facade.isRecording());
            // the recorder manager then renames (or drops) the module's file on its own thread
            AppStart.waitUntil("filed", () -> !hasModuleFile(dir));
        } finally {
            ShadowAudioRecord.clearSource();
        }
        List<File> added = new ArrayList<>();
        for (File f : dir.listFiles()) {
            if (f.isFile() && !before.contains(f.getName()) && !f.getName().endsWith(".txt")) {
                added.add(f);
            }
        }
        return added;
    }
}
