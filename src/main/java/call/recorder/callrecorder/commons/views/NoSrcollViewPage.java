/*
 * A ViewPager whose touch swiping stays off until setScanScroll(true) is called; paging from code
 * through setCurrentItem still works.
 */
package call.recorder.callrecorder.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSrcollViewPage extends ViewPager {

	private boolean scanScroll = false;

	public NoSrcollViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean isCanScroll) {
		this.scanScroll = isCanScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When scrolling is off the event is not consumed, so it is handed on to the parent.
		if (scanScroll) {
			return super.onTouchEvent(event);
		} else{
			return false;
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			if (scanScroll) {
				return super.onInterceptTouchEvent(event);
			} else {
				// Clears any earlier disallow request, so ancestors may intercept the gesture
				// instead of this pager.
				this.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}

		} catch (Exception e) {
			return super.onInterceptTouchEvent(event);
		}
	}
}
