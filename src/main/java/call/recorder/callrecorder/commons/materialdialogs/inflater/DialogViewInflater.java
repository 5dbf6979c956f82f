/*
 * Inflates a dialog view: inflate asks the subclass for a layout for each view type, falls back to
 * the constructor's default layout when it gets 0, then has the subclass bind the title into the
 * new view.
 */
package call.recorder.callrecorder.commons.materialdialogs.inflater;

import android.view.LayoutInflater;
import android.view.View;

public abstract class DialogViewInflater {
	
	private int defaultLayoutRes;
	private LayoutInflater inflater;
	
	protected DialogViewInflater(LayoutInflater inflater, int defaultLayoutRes) {
		this.inflater = inflater;
		this.defaultLayoutRes = defaultLayoutRes;
	}
	
	public final View inflate(int viewType, String title) {
		
		int layoutRes = getLayoutResId(viewType);
		if (layoutRes == 0) {
			layoutRes = defaultLayoutRes;
		}
		
		final View flView = inflater.inflate(layoutRes, null);
		
		bindView(viewType, title, flView);
		
		return flView;
	}
	
	protected abstract int getLayoutResId(int viewType);
	
	protected abstract void bindView(int viewType, String title, View inflatedView);
}
