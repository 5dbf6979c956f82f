/*
 * Runs 500 ms after startRecordServiceOnce(). It makes sure CallRecordService runs, then has the
 * me tab check auto-recording if that tab exists.
 */
package call.recorder.callrecorder.modules.main;

import call.recorder.callrecorder.modules.service.CallRecordService;

class StartRecordServiceTask implements Runnable {
    StartRecordServiceTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallRecordService.ensureServiceRunning(activity.getApplicationContext());
        if (activity.serviceHelper != null) {
            activity.serviceHelper.checkAutoRecordState();
        }

    }

    final MainActivity activity;
}
