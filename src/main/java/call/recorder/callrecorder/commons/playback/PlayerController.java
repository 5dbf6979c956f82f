/*
 * Plays one audio source at a time through a single MediaPlayer and keeps it in step with phone
 * calls and audio focus. open requests focus and passes the URL to setDataSourceInternal, which
 * resets the player and starts an asynchronous prepare. The prepared callback posts
 * VLC_PLAY_PREPARED to MessageDispatcher, whose looper later calls onMessage, which calls start.
 * Phone-call and play/pause codes arrive through onSystemMessage and focus changes through
 * focusListener. Both pause or resume through the shared flags prepared, paused, callState,
 * resumeAfterCall and focusAbandoned, while player callbacks only report back as dispatcher
 * messages.
 */
package call.recorder.callrecorder.commons.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.callrecorder.commons.security.AppLogger;
import call.recorder.callrecorder.dao.entity.Song;

import java.io.FileDescriptor;
import java.io.IOException;

public class PlayerController implements MessageListener, SyncMessageListener {

    private static final AppLogger log = AppLogger.getLogger("PlayerController");

    /**
     * The single shared instance, built by getInstance from the application context.
     */
    private static PlayerController instance = null;
    private Context context;
    private MessageDispatcher messageDispatcher = null;
    private MediaPlayer mediaPlayer = null;
    private Song currentSong = null;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set when a call or a transient focus loss pauses playback. PHONE_CALL_IDLE reads it to
     * resume.
     */
    private boolean resumeAfterCall = false;
    /**
     * True only from onPrepared until the next reset, stop, error, completion or new data source.
     * A resume calls start when it is true and reopens currentSong when it is false.
     */
    private boolean prepared = false;
    private boolean preparing = false;
    private boolean paused = false;
    /**
     * Holds the last phone state seen: ringing, off-hook or idle. Any value other than idle makes
     * start and stop return without acting.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private int focusState = AudioManager.AUDIOFOCUS_LOSS;
    private boolean resumeOnFocusGain = false;
    /**
     * Set when focus was given up on a permanent loss or at the end of a track. start then
     * requests focus again before it plays.
     */
    private boolean focusAbandoned = false;

    /**
     * A transient loss while playing pauses and sets both resume flags. On a later gain, playback
     * resumes through start if the player is still prepared, and otherwise by reopening
     * currentSong.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                log.info("AUDIOFOCUS_LOSS_TRANSIENT");
                if (isPlaying()) {
                    resumeOnFocusGain = true;
                    resumeAfterCall = true;
                    pause();
                }

                focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                log.info("AUDIOFOCUS_GAIN");
                focusState = AudioManager.AUDIOFOCUS_GAIN;
                if (resumeOnFocusGain) {
                    if (isPrepared()) {
                        start();
                    } else {
                        open(currentSong);
                    }
                }
                resumeOnFocusGain = false;
                // During a call the flag is kept. For example, focus is lost to a ringing call and
                // regained while off-hook, so start returns early; when the call ends,
                // PHONE_CALL_IDLE still resumes playback.
                if (!isInCall()) resumeAfterCall = false;

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                log.info("AUDIOFOCUS_LOSS");
                // On a permanent loss focus is given up here, and focusAbandoned makes the next
                // start request focus again before playing.
                audioManager.abandonAudioFocus(focusListener);

                if (isPlaying()) pause();

                focusState = AudioManager.AUDIOFOCUS_LOSS;
                resumeOnFocusGain = false;
                focusAbandoned = true;
            }
        }
    };
    /**
     * On message 1, fades playback in. A paused player is restarted at volume 0, then the volume
     * rises by 0.01 every 10 ms and reaches 1.0 after about 100 ticks, roughly one second. It is
     * bound to the looper of the thread that builds the controller.
     */
    private Handler volumeHandler = new Handler() {
        float volume = 1.0f;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // start clears paused, so the next tick takes the ramp branch.
                if (isPaused()) {
                    volume = 0.0f;
                    mediaPlayer.setVolume(volume, volume);
                    start();
                    volumeHandler.sendEmptyMessageDelayed(1, 10);
                } else {
                    volume += 0.01f;
                    if (volume < 1.0f) {
                        volumeHandler.sendEmptyMessageDelayed(1, 10);
                    } else {
                        // Clamps the last step, because repeated float addition of 0.01 can land
                        // just past 1.0.
                        volume = 1.0f;
                    }

                    mediaPlayer.setVolume(volume, volume);
                }
            }
        }
    };

    private PlayerController(Context context) {
        log.debug("PlayerControllerImpl() ---> Enter" + SystemClock.uptimeMillis());
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        messageDispatcher = MessageDispatcher.getInstance();

        if (mediaPlayer != null) {
            Log.v("SplashActivity", "mMediaPlayer != null");
            renewMediaPlayer();
        } else {
            mediaPlayer = new MediaPlayer();
        }

        // Partial wake mode keeps the CPU running while this player plays with the screen off. It
        // needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);

        // These are event-range codes, delivered to onMessage. Only the error, prepared and reset
        // codes have a case there.
        messageDispatcher.addListener(MessageTypes.CMD_PLAYER_REINIT, this);
        messageDispatcher.addListener(MessageTypes.EVENT_PLAY_ENDED, this);
        messageDispatcher.addListener(MessageTypes.VLC_PLAY_ERROR, this);
        messageDispatcher.addListener(MessageTypes.VLC_PLAY_PREPARED, this);

        messageDispatcher.addListener(MessageTypes.VLC_PLAY_RESET, this);
        messageDispatcher.addListener(MessageTypes.VLC_PLAY_INITIATED, this);
        messageDispatcher.addListener(MessageTypes.VLC_PLAY_STOPPED, this);
        messageDispatcher.addListener(MessageTypes.VLC_PLAY_PAUSED, this);
        messageDispatcher.addListener(1011, this);
        messageDispatcher.addListener(1012, this);
        messageDispatcher.addListener(1013, this);
        messageDispatcher.addListener(1014, this);
        messageDispatcher.addListener(1015, this);
        messageDispatcher.addListener(1016, this);

        // These are command-range codes, delivered to onSystemMessage while the dispatcher holds
        // its sync lock.
        messageDispatcher.addSyncListener(MessageTypes.PHONE_CALL_RING, this);

        messageDispatcher.addSyncListener(MessageTypes.PHONE_CALL_OFFHOOK, this);

        messageDispatcher.addSyncListener(MessageTypes.PHONE_CALL_IDLE, this);

        messageDispatcher.addSyncListener(10, this);
        messageDispatcher.addSyncListener(11, this);
        messageDispatcher.addSyncListener(MessageTypes.PLAYBACK_PLAY_PAUSE, this);
        messageDispatcher.addSyncListener(MessageTypes.PLAYBACK_STOP, this);
        messageDispatcher.addSyncListener(6, this);
        messageDispatcher.addSyncListener(23, this);
        messageDispatcher.addSyncListener(17, this);

        this.wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

        // Not reference counted, so repeated acquire calls when tracks end do not stack.
        this.wakeLock.setReferenceCounted(false);

        log.debug("PlayerControllerImpl() ---> Exit" + SystemClock.uptimeMillis());
    }

    public static PlayerController getInstance(Context context) {

        // A null context gives null rather than an instance. The application context is stored so
        // the singleton holds no Activity.
        if (context == null) return null;

        if (instance == null) {
            instance = new PlayerController(context.getApplicationContext());
        }
        return instance;

    }

    @Override
    public void onMessage(Message msg) {
        log.verbose("handlePlayerEvent() ---> Enter   msg.what = " + msg.what);

        // Runs on the dispatcher's looper after the posting code has already returned, so the
        // player state may have changed since the message was sent.
        switch (msg.what) {
            case MessageTypes.VLC_PLAY_ERROR:
                onPlayerError(msg);
                break;

            case MessageTypes.VLC_PLAY_PREPARED:
                onPlayerPrepared();
                break;

            case MessageTypes.VLC_PLAY_RESET:
                onPlayerReset();
                break;

            case MessageTypes.CMD_PLAYER_REINIT:
                break;

            default:
                break;
        }

        log.verbose("handlePlayerEvent() ---> Exit");
    }

    /**
     * arg1 carries the MediaPlayer error code from errorListener, or 0 when setDataSourceInternal
     * caught an exception. For example, 0 is not MEDIA_ERROR_SERVER_DIED, so only reset runs.
     */
    private void onPlayerError(Message msg) {
        log.verbose("onErrorOccuered() ---> Enter");

        log.error("player report error: " + msg.arg1);

        // Only a dead media server gets a new MediaPlayer. Every error then runs reset, which
        // leaves prepared false.
        if (msg.arg1 == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            renewMediaPlayer();
        }

        reset();

        log.verbose("onErrorOccuered() ---> Exit");
    }

    /**
     * Starts playback as soon as preparation ends, unless start returns early because of a call or
     * missing focus.
     */
    private void onPlayerPrepared() {
        log.verbose("onPlayerPrepareEnded() ---> Enter");

        log.debug("Player prepare ended, start to play");

        start();

        log.verbose("onPlayerPrepareEnded() ---> Exit");
    }

    private void onPlayerReset() {
    }

    @Override
    public void onSystemMessage(Message msg) {
        log.error("handleSystemEvent() ---> Enter   msg.what = " + msg.what +
                "    mResumePlayAfterCall = " + resumeAfterCall + "     mPhoneCallStatus = "
                + callState);

        switch (msg.what) {
            // ring event
            case MessageTypes.PHONE_CALL_RING:
                // A ring during an off-hook call does not pause again. For example, idle then ring
                // pauses here, and the off-hook that follows skips its pause.
                if (callState != TelephonyManager.CALL_STATE_OFFHOOK && isPlaying()) {
                    log.error("handleSystemEvent() ---> RING  playing ---> pause");
                    resumeAfterCall = true;
                    pause();
                }

                callState = TelephonyManager.CALL_STATE_RINGING;
                break;

            // during phone call
            case MessageTypes.PHONE_CALL_OFFHOOK:

                // Covers outgoing calls, which go from idle straight to off-hook. An answered
                // incoming call was already handled at ring.
                if (callState != TelephonyManager.CALL_STATE_RINGING && isPlaying()) {
                    log.error("handleSystemEvent() ---> OFFHOOK  playing ---> pause");
                    resumeAfterCall = true;
                    pause();
                }

                callState = TelephonyManager.CALL_STATE_OFFHOOK;
                break;

            // finish call
            case MessageTypes.PHONE_CALL_IDLE:

                callState = TelephonyManager.CALL_STATE_IDLE;

                // callState must be idle before this point, or start would return early and
                // nothing would resume.
                if (resumeAfterCall) {
                    if (isPrepared()) {
                        start();
                    } else {
                        open(currentSong);
                    }
                    resumeAfterCall = false;
                }
                break;

            case MessageTypes.PLAYBACK_STOP:
                stop();
                break;

            case MessageTypes.PLAYBACK_PLAY_PAUSE:
                // A prepared player that is paused resumes at its position. An unprepared one
                // reopens currentSong from the start.
                if (isPlaying()) {
                    pause();
                } else if (isPrepared()) {
                    start();
                } else {
                    open(currentSong);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true whether or not focus was granted. Without focus nothing changes and currentSong
     * keeps its old value. Playback itself starts later, once prepared.
     */
    public boolean open(Song song) {
        log.verbose("open(position) ---> Enter  mMediaPlayer = " + mediaPlayer);

        if (!requestFocus()) {

        } else {
            focusAbandoned = false;
            currentSong = song;
            setDataSource(song.mUrl);
        }

        log.verbose("open(position) ---> Exit");
        return true;
    }

    public void setDataSource(String mUrl) {
        setDataSourceInternal(mUrl, null, -1, -1);
    }

    private void setDataSourceInternal(final String path, FileDescriptor fd, long offset,
                                       long length) {
        log.verbose("setDataSource() ---> Enter");
        log.info("setDataSource path:" + path);
        try {
            if (mediaPlayer == null) {
                renewMediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            // Cleared before the new prepare, so a play/pause arriving mid-prepare reopens the
            // song rather than calling start.
            prepared = false;
            messageDispatcher.sendMessage(messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_RESET));

            // Callbacks are attached on every open, because renewMediaPlayer may have made a new
            // player without them.
            this.mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            this.mediaPlayer.setOnErrorListener(errorListener);
            this.mediaPlayer.setOnPreparedListener(preparedListener);
            this.mediaPlayer.setOnCompletionListener(completionListener);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("content://")) {
                    this.mediaPlayer.setDataSource(context, Uri.parse(path));
                } else {
                    this.mediaPlayer.setDataSource(path);
                }
            } else if (fd != null && offset > 0 && length > 0) {
                // Reached only when no path was given and the descriptor is non-null with positive
                // offset and length.
                mediaPlayer.setDataSource(fd, offset, length);
            }

            // Returns at once. onPrepared or onError later reports the outcome as a dispatcher
            // message.
            mediaPlayer.prepareAsync();

            if (audioManager != null) {
                // Sets the music stream to its maximum volume on every open, with flags 0 so no
                // volume panel is shown.
                int streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
            }

            this.preparing = true;
        } catch (IOException e) {
            messageDispatcher.sendMessage(
                    messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_ERROR, 0, 0,
                            null));
            log.logException("setDataSource(): ", e);
            return;
        } catch (IllegalArgumentException e) {
            messageDispatcher.sendMessage(
                    messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_ERROR, 0, 0,
                            null));
            log.logException("setDataSource(): ", e);
            return;
        } catch (IllegalStateException e) {
            messageDispatcher.sendMessage(
                    messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_ERROR, 0, 0,
                            null));
            log.logException("setDataSource(): ", e);
            return;
        }

        log.verbose("setDataSource() ---> Exit");
    }

    private boolean isInCall() {
        return callState != TelephonyManager.CALL_STATE_IDLE;
    }

    private boolean requestFocus() {
        return (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    public void start() {
        log.verbose("start() ---> Enter  mMediaPlayer = " + mediaPlayer + "     isAbandon = " +
                focusAbandoned);
        // During a call this leaves paused and preparing unchanged. resumeAfterCall drives the
        // restart on idle.
        if (isInCall()) {

            return;
        }

        // Re-requests focus only if it had been given up. A refusal leaves focusAbandoned true and
        // playback off.
        if (focusAbandoned) focusAbandoned = !requestFocus();

        if (focusAbandoned) return;

        if (mediaPlayer != null) mediaPlayer.start();

        paused = false;
        preparing = false;

        messageDispatcher.sendMessage(
                messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_INITIATED));
        log.verbose("start() ---> Exit   isAbandon = " + focusAbandoned);

    }

    public void stop() {
        log.verbose("stop() ---> Enter  mMediaPlayer = " + mediaPlayer);
        // Like start, stop is ignored while a call is active.
        if (isInCall()) {

            return;
        }

        if (mediaPlayer != null) {
            // After reset the player is idle, and since prepared is false, the next play goes
            // through open.
            mediaPlayer.reset();
        }

        prepared = false;
        paused = false;
        preparing = false;

        messageDispatcher.sendMessage(
                messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_STOPPED));
        log.verbose("stop() ---> Exit");
    }

    /**
     * Not guarded by the call state, so the ring and off-hook handlers can pause during a call.
     */
    public void pause() {

        log.verbose("pause() ---> Enter  mMediaPlayer = " + mediaPlayer);

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        paused = true;

        messageDispatcher.sendMessage(
                messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_PAUSED));
        log.verbose("pause() ---> Exit");
    }

    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    public int getDuration() {
        log.verbose("getDuration() ---> Enter  mMediaPlayer = " + mediaPlayer);

        if (mediaPlayer == null) return 0;

        return mediaPlayer.getDuration();
    }

    /**
     * The position is in milliseconds. The cast to int wraps values above Integer.MAX_VALUE.
     */
    public void seekTo(long position) {
        log.verbose("seek() ---> Enter  mMediaPlayer = " + mediaPlayer);

        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) position);
        }

        log.verbose("seek() ---> Enter");
    }

    /**
     * Puts the player back in the idle state. A new data source and prepare are needed before it
     * can play again.
     */
    public void reset() {
        log.verbose("reset() ---> Enter  mMediaPlayer = " + mediaPlayer);

        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        preparing = false;
        prepared = false;

        log.verbose("reset() ---> Enxit");
    }

    /**
     * Releases the old native player before replacing it. The new one has no listeners until
     * setDataSourceInternal attaches them.
     */
    public void renewMediaPlayer() {
        log.verbose("renewMediaPlayer() ---> Enter  mMediaPlayer = " + mediaPlayer);

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        preparing = false;
        prepared = false;

        log.verbose("renewMediaPlayer() ---> Exit");
    }

    /**
     * True while sound goes to the loudspeaker rather than the earpiece or a headset.
     */
    public boolean isSpeakerOn() {
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    // current position in milliseconds
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /**
     * When a track ends, clears prepared so the next play reopens currentSong, and posts
     * EVENT_PLAY_ENDED.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            prepared = false;
            preparing = false;

            // Keeps the CPU awake for at most 30000 ms (30 seconds). The timed acquire releases
            // itself.
            wakeLock.acquire(30000);

            messageDispatcher.sendMessage(
                    messageDispatcher.obtainMessage(MessageTypes.EVENT_PLAY_ENDED));

            // Focus is given up at the end of each track, and the next start requests it again.
            audioManager.abandonAudioFocus(focusListener);
            focusAbandoned = true;
        }
    };

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            prepared = false;
            preparing = false;

            // what goes in arg1 and extra in arg2. onPlayerError checks arg1 for a dead media
            // server.
            messageDispatcher.sendMessage(
                    messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_ERROR, what, extra,
                            null));
            return true;
        }
    };

    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };

    /**
     * Marks the player ready and posts VLC_PLAY_PREPARED, whose handler calls start.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            preparing = false;
            messageDispatcher.sendMessage(
                    messageDispatcher.obtainMessage(MessageTypes.VLC_PLAY_PREPARED));
        }
    };

}
