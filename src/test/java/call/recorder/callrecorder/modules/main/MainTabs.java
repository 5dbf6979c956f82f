package call.recorder.callrecorder.modules.main;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;

/** Test helper: the main screen's tabs and its dialogs. */
public final class MainTabs {

    private MainTabs() {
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
}
