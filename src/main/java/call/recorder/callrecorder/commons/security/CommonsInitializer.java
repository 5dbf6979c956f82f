package call.recorder.callrecorder.commons.security;

import android.app.Application;

import call.recorder.callrecorder.commons.playback.MessageDispatcher;

/**
 * Start-up of the commons layer, run from the application's onCreate on the main thread.
 */
public class CommonsInitializer {

    private static CommonsInitializer instance;

    private CommonsInitializer() {
    }

    public static synchronized CommonsInitializer getInstance() {
        if (instance == null) {
            instance = new CommonsInitializer();
        }
        return instance;
    }

    /**
     * The message dispatcher is a Handler of the thread that first asks for it, so it is created
     * here, on the main thread, before any background work can ask for it.
     */
    public void init(Application application) {
        MessageDispatcher.getInstance();
    }
}
