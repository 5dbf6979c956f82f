package call.recorder.callrecorder.commons.views.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import call.recorder.automatic.acr.R;

/**
 * The twelve dialpad keys in four rows (ids one to nine, star, zero, pound), each a
 * DialpadKeyButton showing its digit and letters.
 */
public class DialpadView extends LinearLayout {
    private static final int[] KEY_IDS = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};
    private static final String[] NUMBERS = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final String[] LETTERS = new String[]{"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};

    public DialpadView(Context context) {
        this(context, null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialpadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.dialpad_view, this, true);
        for (int i = 0; i < KEY_IDS.length; i++) {
            DialpadKeyButton key = findViewById(KEY_IDS[i]);
            ((TextView) key.findViewById(R.id.dialpad_key_number)).setText(NUMBERS[i]);
            ((TextView) key.findViewById(R.id.dialpad_key_letters)).setText(LETTERS[i]);
            key.setContentDescription(NUMBERS[i]);
        }
    }
}
