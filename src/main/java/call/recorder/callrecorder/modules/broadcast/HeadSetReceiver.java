/*
 * Turns wired-headset plug broadcasts into HeadSetEvent posts on the default EventBus: state 0
 * gives connectState 0 and state 1 gives connectState 1. Intents without a state extra, with any
 * other state value or with other actions post nothing.
 */
package call.recorder.callrecorder.modules.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import call.recorder.callrecorder.modules.event.HeadSetEvent;
import call.recorder.callrecorder.util.AppLog;

import org.greenrobot.eventbus.EventBus;

public class HeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Every action is logged before filtering, including ignored ones.
        AppLog.logDebug("HeadSetReceiver    action = " + action);

        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // Bluetooth headset state changes are ignored.
        } else {
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Needed because getIntExtra's default of 0 would otherwise read a missing state
                // as unplugged.
                if (intent.hasExtra("state")) {
                    HeadSetEvent headSetEvent = new HeadSetEvent();
                    // The event is posted only for states 0 and 1.
                    if (intent.getIntExtra("state", 0) == 0) {
                        headSetEvent.connectState = 0;
                        EventBus.getDefault().post(headSetEvent);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        headSetEvent.connectState = 1;
                        EventBus.getDefault().post(headSetEvent);
                    }
                }
            }
        }
    }
}
