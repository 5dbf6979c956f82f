package call.recorder.callrecorder.modules.keepalive;

import android.content.Context;

import call.recorder.callrecorder.modules.service.CallRecordService;

/**
 * Keeps the app's call service running, so calls are followed (and recorded) while no screen of
 * the app is open. The boot receiver and the service's own onDestroy start it again.
 */
public class KeepAliveStarter {

    private KeepAliveStarter() {
    }

    public static void startAll(Context context) {
        CallRecordService.ensureServiceRunning(context.getApplicationContext());
    }
}
