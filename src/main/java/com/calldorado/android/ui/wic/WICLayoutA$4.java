package com.calldorado.android.ui.wic;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;

final class WICLayoutA$4 implements ViewTreeObserver.OnGlobalLayoutListener
{
	WICLayoutA wic;

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout()
	{
		final boolean tooltipsOverlap = WICLayoutA.checkOverlap(wic, wic.dragContainer, wic.dismissContainer);
		DebugLog.log(WICLayoutA.logTag, "Is tooltips overlapping: " + tooltipsOverlap);
		if (tooltipsOverlap)
		{
			if (CalldoradoApplication.getInstance(wic.context).getClientConfig().getWicShownCount() % 2 == 0)
			{
				wic.dragContainer.setVisibility(View.INVISIBLE);
				wic.dismissContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				wic.dragContainer.setVisibility(View.VISIBLE);
				wic.dismissContainer.setVisibility(View.INVISIBLE);
			}
		}

		if (Build.VERSION.SDK_INT >= 16)
		{
			wic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		else
		{
			wic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
