package call.recorder.callrecorder.external.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key before the input method handles it, so a caller can close
 * its own popup while the soft keyboard is still up.
 */
public class EditTextPreIme extends EditText {
    private KeyEventPreImeListener listener;

    public EditTextPreIme(Context context) {
        super(context);
    }

    public EditTextPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreIme(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyEventPreImeListener(KeyEventPreImeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once per press, on the key going down; the event is not consumed, so the
        // keyboard still closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
            listener.onKeyPreIme();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Called when back is pressed while this field has focus.
     */
    public interface KeyEventPreImeListener {
        void onKeyPreIme();
    }
}
