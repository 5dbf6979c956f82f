package com.calldorado.android.ui.wic;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import common.StringUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.QuickActionItem;

import java.util.ArrayList;
import java.util.Iterator;

final class WICLayoutA$13 implements ViewTreeObserver.OnGlobalLayoutListener
{

	ArrayList textViews;
	WICLayoutA wic;

	private static int lookupSeed = 38;
	private static final byte[] lookupBytes = new byte[]
			{};

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout()
	{
		try
		{
			ViewGroup.MarginLayoutParams qap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			qap.setMargins(0, 0, 0, 0);
			wic.quickActionView.setLayoutParams(qap);

			if (wic.isSpam)
			{
				wic.quickActionView.setBackgroundColor(XMLAttributes.getInstance(wic.context).getSpamColor());
			}
			else
			{
				wic.quickActionView.setBackgroundColor(XMLAttributes.getInstance(wic.context).getQuickActionBackgroundColor());
			}

			for (final Iterator it = textViews.iterator(); it.hasNext();)
			{

				final QuickActionItem gtv = (QuickActionItem) it.next();

				if (gtv.getType() != 10)
				{
					if (wic.isSpam)
					{
						String result;
						try
						{
							byte first = (byte) (lookupBytes[8] - 1);
							Class<?> type = Class.forName(decode(first, (byte) first, (byte) lookupBytes[38]));
							byte methodStart = (byte) lookupBytes[38];
							byte methodFirst = (byte) methodStart;
							result = (String) type.getMethod(decode(methodStart, methodFirst, (byte) (methodFirst + 1)), null).invoke(wic.context, null);
						}
						catch (Throwable e)
						{
							Throwable cause = e.getCause();
							if (cause != null)
							{
								throw cause;
							}
							throw e;
						}
						if (StringUtils.isCia(result))
						{
							if (gtv.getType() == 8)
							{
								gtv.getLabel().setTextColor(
										XMLAttributes.getInstance(wic.context).getQuickActionSecondaryTextColor()
								);
							}
							else
							{
								gtv.getLabel().setTextColor(
										XMLAttributes.getInstance(wic.context).getQuickActionTextColor()
								);
							}
						}
						else
						{
							if (gtv.getType() == 8)
							{
								gtv.getLabel().setTextColor(
										XMLAttributes.getInstance(wic.context).getQuickActionSecondaryTextColor()
								);
							}
							else
							{
								gtv.getLabel().setTextColor(
										XMLAttributes.getInstance(wic.context).getQuickActionSpamTextColor()
								);
							}
						}
					}
					else
					{
						if (gtv.getType() == 8)
						{
							gtv.getLabel().setTextColor(XMLAttributes.getInstance(wic.context).getQuickActionSecondaryTextColor());
						}
						else
						{
							gtv.getLabel().setTextColor(XMLAttributes.getInstance(wic.context).getQuickActionTextColor());
						}
					}
				}
				else
				{
					break;
				}
			}

			if (Build.VERSION.SDK_INT >= 16)
			{
				wic.quickActionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			else
			{
				wic.quickActionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}

	}

	// Decodes a reflection target name from the lookup table
	private static String decode(short start, byte first, byte length)
	{
		int current = 103 - 6 * first;
		int index = 25 - 22 * start;
		byte[] bytes = WICLayoutA$13.lookupBytes;
		int size = 23 - 9 * length;
		byte[] out = new byte[size];
		int last = size - 1;
		int position;
		if (bytes == null)
		{
			current = last + current - 8;
			position = 0;
		}
		else
		{
			position = 0;
		}
		while (true)
		{
			index++;
			out[position] = (byte) current;
			if (position == last)
			{
				return new String(out, 0);
			}
			position++;
			current = current + bytes[index] - 8;
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
