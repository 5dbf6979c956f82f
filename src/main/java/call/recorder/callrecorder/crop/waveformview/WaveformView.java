package call.recorder.callrecorder.crop.waveformview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.crop.CheapSoundFile;
import call.recorder.callrecorder.crop.SoundFile;

/**
 * Draws the gains of a sound file, the selection between the start and end positions, and the
 * playback cursor. Positions are pixels of the whole waveform, which is as long as the view is
 * wide when the sound file is set (the screen width before the first layout), so the whole
 * recording shows at once; offset is the pixel at the view's left edge.
 * After each draw the listener's onWaveformLayout runs, so the owner can keep an animation going
 * by invalidating again.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onWaveformLayout();

        void onScrollStart();

        void onScrollEnd();
    }

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint centerLinePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();

    private WaveformListener listener;
    private float density = 1f;

    private int numFrames;
    private int samplesPerFrame;
    private int sampleRate;
    private int[] frameGains;
    /**
     * Frame levels from 0 to 1, and the height of each pixel of the waveform.
     */
    private float[] levels;
    private float[] heights;
    private int length;
    private double pixelsPerFrame;
    private boolean initialized;

    private int selectionStart;
    private int selectionEnd;
    private int offset;
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setBackgroundColor(getResources().getColor(R.color.crop_waveform_background));

        selectedPaint.setColor(getResources().getColor(R.color.crop_waveform_selected));
        unselectedPaint.setColor(getResources().getColor(R.color.crop_waveform_unselected));
        centerLinePaint.setColor(getResources().getColor(R.color.crop_waveform_unselected));
        borderPaint.setColor(getResources().getColor(R.color.crop_selection_border));
        borderPaint.setAntiAlias(true);
        playbackPaint.setColor(getResources().getColor(R.color.crop_playback_cursor));
        playbackPaint.setAntiAlias(true);
        setDensity(getResources().getDisplayMetrics().density);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        setFrames(soundFile.getNumFrames(), soundFile.getSamplesPerFrame(), soundFile.getSampleRate(),
                soundFile.getFrameGains());
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        setFrames(soundFile.getNumFrames(), soundFile.getSamplesPerFrame(), soundFile.getSampleRate(),
                soundFile.getFrameGains());
    }

    public boolean hasSoundFile() {
        return frameGains != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDensity(float density) {
        this.density = density;
        borderPaint.setStrokeWidth(1.5f * density);
        playbackPaint.setStrokeWidth(1.5f * density);
    }

    /**
     * The length of the waveform in pixels: the last position a marker can take.
     */
    public int getMaxPosition() {
        return length;
    }

    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /**
     * The playback cursor's position, or -1 for none.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public int millisecsToPixels(int msecs) {
        if (!initialized) {
            return 0;
        }
        return (int) (msecs / 1000.0 * sampleRate / samplesPerFrame * pixelsPerFrame + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        if (!initialized || pixelsPerFrame == 0) {
            return 0;
        }
        return pixels / pixelsPerFrame * samplesPerFrame / sampleRate;
    }

    public int secondsToPixels(double seconds) {
        if (!initialized) {
            return 0;
        }
        return (int) (seconds * sampleRate / samplesPerFrame * pixelsPerFrame + 0.5);
    }

    /**
     * Seconds to frames of the sound file.
     */
    public int secondsToFrames(double seconds) {
        if (!initialized) {
            return 0;
        }
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    private void setFrames(int numFrames, int samplesPerFrame, int sampleRate, int[] frameGains) {
        this.numFrames = numFrames;
        this.samplesPerFrame = samplesPerFrame;
        this.sampleRate = sampleRate;
        this.frameGains = frameGains;
        computeLevels();
        fitToWidth(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
        initialized = true;
        invalidate();
    }

    /**
     * Levels from 0 to 1: each gain averaged with its neighbours, then placed between the
     * quietest and the loudest frame that has sound.
     */
    private void computeLevels() {
        levels = new float[numFrames];
        double[] smoothed = new double[numFrames];
        double low = Double.MAX_VALUE;
        double high = 0;
        for (int i = 0; i < numFrames; i++) {
            int from = Math.max(0, i - 1);
            int to = Math.min(numFrames - 1, i + 1);
            double sum = 0;
            for (int k = from; k <= to; k++) {
                sum += frameGains[k];
            }
            smoothed[i] = sum / (to - from + 1);
            if (smoothed[i] > 0) {
                low = Math.min(low, smoothed[i]);
            }
            high = Math.max(high, smoothed[i]);
        }
        for (int i = 0; i < numFrames; i++) {
            if (high <= 0) {
                levels[i] = 0;
            } else if (high <= low) {
                levels[i] = smoothed[i] > 0 ? 1 : 0;
            } else {
                levels[i] = (float) Math.max(0, (smoothed[i] - low) / (high - low));
            }
        }
    }

    /**
     * Sets the waveform's length to width pixels; each pixel shows the loudest frame it covers.
     */
    protected void fitToWidth(int width) {
        length = numFrames > 0 ? Math.max(1, width) : 0;
        pixelsPerFrame = numFrames > 0 ? (double) length / numFrames : 0;
        heights = new float[length];
        for (int p = 0; p < length; p++) {
            int first = (int) (p / pixelsPerFrame);
            int end = Math.max(first + 1, (int) ((p + 1) / pixelsPerFrame));
            float level = 0;
            for (int f = first; f < end && f < numFrames; f++) {
                level = Math.max(level, levels[f]);
            }
            heights[p] = level;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onScrollStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrollEnd();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float center = height / 2f;
        float maxHalf = Math.max(1f, center - 4f * density);

        if (heights != null) {
            for (int x = 0; x < width; x++) {
                int pos = x + offset;
                if (pos < 0) {
                    continue;
                }
                if (pos >= length) {
                    break;
                }
                Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
                float half = Math.max(1f, heights[pos] * maxHalf);
                canvas.drawLine(x + 0.5f, center - half, x + 0.5f, center + half, paint);
            }
            canvas.drawLine(0, center, Math.min(width, length - offset), center, centerLinePaint);

            if (selectionEnd > selectionStart) {
                canvas.drawLine(selectionStart - offset, 0, selectionStart - offset, height, borderPaint);
                canvas.drawLine(selectionEnd - offset, 0, selectionEnd - offset, height, borderPaint);
            }
            if (playbackPos >= 0) {
                canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
            }
        }

        if (listener != null) {
            listener.onWaveformLayout();
        }
    }
}
