package call.recorder.callrecorder.commons.playback;

import static call.recorder.callrecorder.modules.main.Recordings.add;
import static call.recorder.callrecorder.modules.main.Recordings.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.Recordings;
import call.recorder.callrecorder.modules.service.CallRecordService;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    private PlayerController player;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        Recordings.allowStorage();
        player = PlayerController.getInstance(AppStart.app());
        MessageListener listener = msg -> events.add(msg.what);
        for (int what : new int[] {MessageTypes.VLC_PLAY_INITIATED, MessageTypes.VLC_PLAY_PAUSED, MessageTypes.EVENT_PLAY_ENDED}) {
            MessageDispatcher.getInstance().addListener(what, listener);
        }
        player.open(insert(add("Alice", "5551001", 1, 1000)));
        AppStart.idle();
    }

    private static void phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        AppStart.app().sendBroadcast(intent);
        AppStart.idle();
    }

    /** The player starts once prepared, tells its listeners, and its position follows the clock;
     *  a ringing phone (through the recorder service) pauses it and the call's end resumes it. */
    @Test
    public void reportsPositionAndPausesOnRing() {
        assertTrue(player.isPlaying());
        assertEquals(MessageTypes.VLC_PLAY_INITIATED, (int) events.get(0));
        AppStart.advance(4000);
        assertEquals(4000, player.getCurrentPosition(), 50);

        Robolectric.buildService(CallRecordService.class).create();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());
        assertTrue(events.contains(MessageTypes.VLC_PLAY_PAUSED));
        AppStart.advance(3000);
        assertEquals(4000, player.getCurrentPosition(), 50);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(player.isPlaying());
        AppStart.advance(60000);
        assertFalse(player.isPlaying());
        assertTrue(events.contains(MessageTypes.EVENT_PLAY_ENDED));
    }

    /** A short focus loss pauses and the regained focus resumes; a lasting loss only pauses. */
    @Test
    public void followsAudioFocus() {
        AudioManager audio = (AudioManager) AppStart.app().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
    }
}
