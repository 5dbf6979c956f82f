/*
 * A ScrollView that reports each of its measure passes to an optional listener set through
 * setCallback.
 */
package call.recorder.callrecorder.commons.materialdialogs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MeasureCallbackScrollView extends ScrollView {
	
	private MeasureCallback callback;
	
	public MeasureCallbackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCallback(MeasureCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This runs after super.onMeasure, so the callback can read this view's measured size;
		// with no callback set, measuring works as in ScrollView.
		if (callback != null) {
			callback.onMeasured(this);
		}
	}
	
	public interface MeasureCallback {
		void onMeasured(ScrollView scrollView);
	}
}
