/*
 * The favorite button of the multi-select header posts an empty MultListFavoriteEvent on the
 * default EventBus for the recordings tab to handle.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import call.recorder.callrecorder.modules.event.MultListFavoriteEvent;

import org.greenrobot.eventbus.EventBus;

class FavoriteClickListener implements View.OnClickListener {
    FavoriteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new MultListFavoriteEvent());
    }

    final MainActivity activity;
}
