package call.recorder.callrecorder.modules.main;

class DeferredLoadTask implements Runnable {
    DeferredLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs runDeferredLoad() on whatever thread executes this Runnable, and holds a strong
        // reference to the activity until then.
        activity.runDeferredLoad();
    }

    final MainActivity activity;
}
