/*
 * The share button of the multi-select header posts a MultListShareEvent on the default EventBus,
 * leaving the sharing of the selected recordings to the recordings tab.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import call.recorder.callrecorder.modules.event.MultListShareEvent;

import org.greenrobot.eventbus.EventBus;

class ShareClickListener implements View.OnClickListener {
    ShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new MultListShareEvent());
    }

    final MainActivity activity;
}
