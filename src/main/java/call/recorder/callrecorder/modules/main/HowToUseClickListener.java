/*
 * The how-to-use row of the menu panel sets the pref_is_show_guide_page flag. It then opens the
 * boot guide screen with from set to howtouse, so that screen can tell where it was opened from.
 */
package call.recorder.callrecorder.modules.main;

import android.content.Intent;
import android.view.View;

import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.guide.BootGuideActivity;

import com.safedk.android.utils.Logger;

class HowToUseClickListener implements View.OnClickListener {
    HowToUseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PreferenceStore.putValue(activity, "pref_is_show_guide_page", Boolean.valueOf(true));
        Intent intent = new Intent(activity, BootGuideActivity.class);
        intent.putExtra("from", "howtouse");
        logAndStartActivity(activity, intent);
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void logAndStartActivity(MainActivity host, Intent intent) {
        // The logged text is a fixed string naming MainActivity.startActivity, and it is written
        // even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        host.startActivity(intent);
    }

    final MainActivity activity;
}
