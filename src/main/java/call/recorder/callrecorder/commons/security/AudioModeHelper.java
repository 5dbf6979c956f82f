package call.recorder.callrecorder.commons.security;

import android.content.Context;
import android.media.AudioManager;

/**
 * Sets the audio system up for the app's own recordings (voice memos): while one is recorded,
 * other sound is paused through a transient audio focus request, and everything is given back
 * afterwards.
 */
public class AudioModeHelper {

    private static Context appContext;
    private static int normalMode = AudioManager.MODE_NORMAL;
    private static boolean focusHeld = false;

    private static final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // The recording goes on whatever another app does with the focus.
        }
    };

    private AudioModeHelper() {
    }

    /** Called once at start: remembers the device's audio mode, which recordings restore. */
    public static void setupAudioMode(Context context) {
        appContext = context.getApplicationContext();
        AudioManager audioManager = getAudioManager(context);
        if (audioManager != null && audioManager.getMode() != AudioManager.MODE_IN_CALL
                && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            normalMode = audioManager.getMode();
        }
    }

    /** Before a recording starts: other playback pauses for the time of the recording. */
    public static synchronized void onRecordingPrepare(Context context) {
        AudioManager audioManager = getAudioManager(context);
        if (audioManager == null || focusHeld) {
            return;
        }
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        focusHeld = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** After a recording ends: the audio focus and mode are given back. */
    public static synchronized void onRecordingRelease(Context context) {
        AudioManager audioManager = getAudioManager(context);
        if (audioManager == null) {
            return;
        }
        if (focusHeld) {
            audioManager.abandonAudioFocus(focusListener);
            focusHeld = false;
        }
        if (audioManager.getMode() != normalMode && audioManager.getMode() != AudioManager.MODE_IN_CALL) {
            audioManager.setMode(normalMode);
        }
    }

    private static AudioManager getAudioManager(Context context) {
        Context c = context != null ? context : appContext;
        return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }
}
