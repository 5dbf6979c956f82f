package call.recorder.callrecorder.crop.waveformview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A handle for one end of the selection. Dragging reports the finger's screen x; the left and
 * right keys move the marker by a number of pixels that grows while the key is held.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void onMarkerDragStart(MarkerView marker, float x);

        void onMarkerDrag(MarkerView marker, float x);

        void onMarkerDragEnd(MarkerView marker);

        void onMarkerMoveBack(MarkerView marker, int interval);

        void onMarkerMoveForward(MarkerView marker, int interval);

        void onMarkerTouchDown(MarkerView marker);

        void onMarkerTouchUp(MarkerView marker);
    }

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.onMarkerTouchDown(this);
                listener.onMarkerDragStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMarkerDragEnd(this);
                listener.onMarkerTouchUp(this);
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null) {
            int interval = 1 + event.getRepeatCount() / 4;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerMoveBack(this, interval);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerMoveForward(this, interval);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
