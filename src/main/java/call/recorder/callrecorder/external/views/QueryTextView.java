package call.recorder.callrecorder.external.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Single-line search field whose input method shows a search action (IME_ACTION_SEARCH).
 */
public class QueryTextView extends EditText {

    public QueryTextView(Context context) {
        super(context);
        init();
    }

    public QueryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QueryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
