/*
 * The select-all control of the multi-select header posts a MultListSelectEvent on the default
 * EventBus; the recordings tab reacts to it, and this class keeps no state.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import call.recorder.callrecorder.modules.event.MultListSelectEvent;

import org.greenrobot.eventbus.EventBus;

class SelectClickListener implements View.OnClickListener {
    SelectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new MultListSelectEvent());
    }

    final MainActivity activity;
}
