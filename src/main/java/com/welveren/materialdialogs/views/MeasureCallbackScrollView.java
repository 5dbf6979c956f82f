/*
 * A ScrollView that reports each measure pass to at most one listener, after its own measured size
 * has been set. setCallback replaces any earlier listener, and passing null turns the reports off.
 * The view is passed to the listener, so it can read the measured width and height without holding
 * its own reference.
 */
package com.welveren.materialdialogs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MeasureCallbackScrollView extends ScrollView {

    private OnMeasureListener callback;

    public MeasureCallbackScrollView(Context context) {
        super(context);
    }

    public MeasureCallbackScrollView(Context context, AttributeSet attrs, int defaultStyle) {
    	super(context, attrs, defaultStyle);
	}

    public MeasureCallbackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(OnMeasureListener listener) {
        callback = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so the listener sees the new measured dimensions, not the previous pass's.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (callback != null) {
            callback.onMeasured(this);
        }
    }

    //================================================================================
    // Interfaces
    //================================================================================

    public interface OnMeasureListener {
        public void onMeasured(ScrollView view);
    }
}
