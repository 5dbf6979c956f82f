package call.recorder.callrecorder.modules.main;

class DeferredLoadTask implements Runnable {
    DeferredLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs s() on whatever thread executes this Runnable, and holds a strong reference to the
        // activity until then.
        activity.s();
    }

    final MainActivity activity;
}
