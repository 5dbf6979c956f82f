package call.recorder.callrecorder.commons.views.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One key of the dialpad. It tells its OnPressedListener when it goes down and up, so a tone can
 * play while it is held.
 */
public class DialpadKeyButton extends FrameLayout {
    private OnPressedListener onPressedListener;

    public DialpadKeyButton(Context context) {
        super(context);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressedListener(OnPressedListener listener) {
        onPressedListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && onPressedListener != null) {
            onPressedListener.onPressedChanged(this, pressed);
        }
    }

    public interface OnPressedListener {
        void onPressedChanged(View view, boolean pressed);
    }
}
