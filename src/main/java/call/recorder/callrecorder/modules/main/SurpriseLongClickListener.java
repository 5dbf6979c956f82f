/*
 * Long-press handler on every tab view. On the recordings tab (tag 0) it decodes the surprise_msg
 * string resource from Base64 and shows it in a short toast. Other tabs show nothing, yet the
 * press is still consumed.
 */
package call.recorder.callrecorder.modules.main;

import android.util.Base64;
import android.view.View;

import call.recorder.automatic.acr.R;

import java.io.UnsupportedEncodingException;

import me.drakeet.support.toast.ToastCompat;

class SurpriseLongClickListener implements View.OnLongClickListener {
    SurpriseLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // The tag must be the Integer that setUpTabs() sets; a view without one fails at this
        // cast.
        int tag = ((Integer) view.getTag()).intValue();
        if (tag == 0) {
            String encoded = activity.getResources().getString(R.string.surprise_msg);

            try {
                // Base64.DEFAULT = 0，Base64.NO_PADDING = 1，Base64.NO_WRAP = 2
                String message = new String(Base64.decode(encoded, 2), "utf-8");
                ToastCompat.makeText(activity, message, 0).show();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    final MainActivity activity;
}
