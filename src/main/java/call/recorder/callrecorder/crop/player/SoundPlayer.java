package call.recorder.callrecorder.crop.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import call.recorder.callrecorder.crop.SoundFile;

import java.nio.ShortBuffer;

/**
 * Plays the PCM of a SoundFile through an AudioTrack, from a position set with seekTo. Each start
 * opens a track fed by a thread of its own; pause and stop close it. Positions are milliseconds.
 * The completion listener is called on the main thread.
 */
public class SoundPlayer {

    public interface PlaybackListener {
        void onCompletion();
    }

    private final ShortBuffer samples;
    private final int sampleRate;
    private final int channels;
    private final int numSamples;
    private final int channelConfig;
    private final int bufferSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioTrack audioTrack;
    private Thread playThread;
    private volatile boolean playing;
    /**
     * Where the current or next playback starts, in samples per channel.
     */
    private int playbackStart;
    private PlaybackListener listener;

    public SoundPlayer(SoundFile soundFile) {
        samples = soundFile.getSamples();
        sampleRate = soundFile.getSampleRate();
        channels = soundFile.getChannels();
        numSamples = soundFile.getNumSamples();
        if (channels < 1 || channels > 2) {
            throw new IllegalArgumentException("Can't play " + channels + " channels");
        }
        channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            throw new IllegalArgumentException("Can't play " + sampleRate + " Hz");
        }
        // At least a fifth of a second.
        bufferSize = Math.max(minSize, sampleRate * channels * 2 / 5);
    }

    public void setOnCompletionListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void start() {
        if (playing) {
            return;
        }
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        audioTrack = track;
        playing = true;
        final int from = playbackStart;
        playThread = new Thread("SoundPlayer") {
            public void run() {
                play(track, from);
            }
        };
        playThread.start();
    }

    /**
     * Keeps the position, so the next start goes on from here.
     */
    public void pause() {
        close(false);
    }

    /**
     * Goes back to the start.
     */
    public void stop() {
        close(true);
    }

    public void release() {
        close(false);
    }

    public void seekTo(int msec) {
        boolean wasPlaying = playing;
        if (wasPlaying) {
            pause();
        }
        synchronized (this) {
            playbackStart = (int) Math.max(0, Math.min(numSamples, (long) msec * sampleRate / 1000));
        }
        if (wasPlaying) {
            start();
        }
    }

    public synchronized int getCurrentPosition() {
        long position = playbackStart;
        if (playing && audioTrack != null) {
            position = Math.min(numSamples, position + audioTrack.getPlaybackHeadPosition());
        }
        return (int) (position * 1000 / sampleRate);
    }

    private void close(boolean rewind) {
        AudioTrack track;
        Thread thread;
        synchronized (this) {
            track = audioTrack;
            thread = playThread;
            if (track != null) {
                playbackStart = Math.min(numSamples, playbackStart + track.getPlaybackHeadPosition());
                track.pause();
                track.flush();
            }
            if (rewind) {
                playbackStart = 0;
            }
            audioTrack = null;
            playThread = null;
            playing = false;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (track != null) {
            track.release();
        }
    }

    /**
     * Feeds the track from the given sample to the end, waits until it has been heard, and reports
     * the completion; unless the track was closed meanwhile.
     */
    private void play(AudioTrack track, int from) {
        ShortBuffer pcm = samples.duplicate();
        pcm.position(from * channels);
        int end = numSamples * channels;
        short[] buf = new short[bufferSize / 2];
        while (isCurrent(track) && pcm.position() < end) {
            int n = Math.min(buf.length, end - pcm.position());
            pcm.get(buf, 0, n);
            if (track.write(buf, 0, n) < 0) {
                return;
            }
        }

        // The head stops short of the end, or stalls, when the track is closed: a second without
        // progress ends the wait.
        int frames = numSamples - from;
        int lastHead = -1;
        long lastProgress = System.currentTimeMillis();
        while (isCurrent(track)) {
            int head = track.getPlaybackHeadPosition();
            if (head >= frames || System.currentTimeMillis() - lastProgress > 1000) {
                break;
            }
            if (head != lastHead) {
                lastHead = head;
                lastProgress = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }

        synchronized (this) {
            if (audioTrack != track) {
                return;
            }
            audioTrack = null;
            playThread = null;
            playing = false;
            playbackStart = numSamples;
        }
        track.release();
        mainHandler.post(new Runnable() {
            public void run() {
                PlaybackListener l = listener;
                if (l != null) {
                    l.onCompletion();
                }
            }
        });
    }

    private synchronized boolean isCurrent(AudioTrack track) {
        return audioTrack == track;
    }
}
