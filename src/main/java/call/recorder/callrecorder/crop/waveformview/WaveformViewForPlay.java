package call.recorder.callrecorder.crop.waveformview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import call.recorder.callrecorder.crop.CheapSoundFile;
import call.recorder.callrecorder.crop.SoundFile;

/**
 * The waveform of a recording on the after-call screen: the whole recording across the view, all
 * of it drawn as selected, refitted when the view changes size. It takes no touches.
 */
public class WaveformViewForPlay extends WaveformView {

    public WaveformViewForPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoundFile(Context context, SoundFile soundFile) {
        setDensity(context.getResources().getDisplayMetrics().density);
        setSoundFile(soundFile);
        setParameters(0, getMaxPosition(), 0);
    }

    public void setSoundFile(Context context, CheapSoundFile soundFile) {
        setDensity(context.getResources().getDisplayMetrics().density);
        setSoundFile(soundFile);
        setParameters(0, getMaxPosition(), 0);
    }

    public boolean isReady() {
        return hasSoundFile();
    }

    /**
     * The length of the waveform in pixels.
     */
    public int getMaxFrames() {
        return getMaxPosition();
    }

    /**
     * The waveform pixel at the given second.
     */
    public int getFrameAt(double seconds) {
        return secondsToPixels(seconds);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hasSoundFile() && w > 0 && w != getMaxPosition()) {
            fitToWidth(w);
            setParameters(0, getMaxPosition(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
