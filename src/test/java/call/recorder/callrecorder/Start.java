package call.recorder.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.backend.BackendServer;

/**
 * The program's start, as Android starts it: the launcher intent that the manifest declares, under
 * Robolectric, with the backend replacement on loopback. It follows each screen the app opens until
 * none opens, and prints what each one shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer.shared();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launcher intent: " + intent);
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Activity activity = open(intent);
            print(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent != null) {
                System.out.println("== " + activity.getClass().getSimpleName() + " opens " + intent.getComponent());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println();
        System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        if (activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        TabLayout tabs = find(root, TabLayout.class);
        ViewPager pager = find(root, ViewPager.class);
        if (tabs != null && pager != null) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                tab.select();
                shadowOf(Looper.getMainLooper()).idle();
                Fragment shown = visibleFragment(activity, pager);
                System.out.println("-- tab " + i + ": " + tab.getText()
                        + (shown == null ? "" : "  [" + shown.getClass().getSimpleName() + "]"));
                texts(shown == null ? null : shown.getView(), "     ");
            }
            tabs.getTabAt(0).select();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("-- outside the tabs:");
            pager.setVisibility(View.GONE);
        }
        texts(root, "   ");
    }

    private static Fragment visibleFragment(Activity activity, ViewPager pager) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void texts(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent);
            }
        }
    }

    /** The outermost view of the type: breadth first, so the screen's own tabs come before a tab's inner ones. */
    private static <T extends View> T find(View root, Class<T> type) {
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
