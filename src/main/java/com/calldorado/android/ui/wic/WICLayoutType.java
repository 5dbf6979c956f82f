/*
 * Base RelativeLayout for WIC layouts whose caller-data setters all do nothing and whose
 * getCallerName returns an empty string, so an instance of this type ignores every value passed to
 * it.
 */
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.widget.RelativeLayout;

import com.calldorado.data.Search;

public class WICLayoutType extends RelativeLayout
{
	public WICLayoutType(Context context) {
		super(context);
	}

	public void setCallerSearch(String phoneNumber, Search search) {}
	public void setCallerExtra(String key, Object value) {}

	public String getCallerName() {return "";}
	public void setCallerName(String callerName) {}
	public void setCallerDescription(String description) {}
	public void setCallerAddress(String address) {}
	public void setSearch(Search search) {}

	public void setUnfolded(boolean isUnfolded) {}
	public void setMinimized(boolean isMinimized) {}

}
