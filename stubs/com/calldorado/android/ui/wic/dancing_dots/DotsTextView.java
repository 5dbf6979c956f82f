// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.wic.dancing_dots.DotsTextView:
// "...", shown one, two and three dots in turn while the view is attached (one step per period).
package com.calldorado.android.ui.wic.dancing_dots;

import android.content.Context;
import android.widget.TextView;

public class DotsTextView extends TextView {

    private int period = 1000;
    private int step;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step = step % 3 + 1;
            setText("...".substring(0, step));
            postDelayed(this, period / 3);
        }
    };

    public DotsTextView(Context context) {
        super(context);
        setText("...");
    }

    /** The time in ms for one round of one to three dots. */
    public void setPeriod(int period) {
        this.period = Math.max(3, period);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
