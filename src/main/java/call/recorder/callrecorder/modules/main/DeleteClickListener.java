/*
 * The delete button of the multi-select header posts a MultListDeleteEvent on the default EventBus
 * for the recordings tab to act on.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import call.recorder.callrecorder.modules.event.MultListDeleteEvent;

import org.greenrobot.eventbus.EventBus;

class DeleteClickListener implements View.OnClickListener {
    DeleteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new MultListDeleteEvent());
    }

    final MainActivity activity;
}
