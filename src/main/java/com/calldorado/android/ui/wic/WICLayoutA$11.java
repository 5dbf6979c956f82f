package com.calldorado.android.ui.wic;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import common.WicHandler;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.android.ui.QuickActionView;

final class WICLayoutA$11 implements QuickActionView.QuickActionListener
{
	WICLayoutA wic;

	@Override
	public final void onSmsClicked()
	{
		if (wic.smsPermissionGranted || Build.VERSION.SDK_INT >= 23)
		{
			wic.showSmsDialog();
		}

		wic.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onBlockClicked()
	{
		boolean hasCustomLabel = false;
		if (ContactApi.getInstance().getContact(wic.context, wic.phoneNumber) != null)
		{
			hasCustomLabel = true;
		}

		if (hasCustomLabel)
		{
			String name;
			if (!TextUtils.isEmpty(wic.callerName))
			{
				name = wic.callerName;
			}
			else
			{
				name = wic.phoneNumber;
			}

			DialogHandler.showBlockDialog(wic.context, name, new DialogHandler.BlockCallback()
			{
				@Override
				public void onSubmit()
				{
					wic.clearCallerData();
					StatsReceiver.sendEvent(wic.context, "wic_click_block_submit");
				}

				@Override
				public void onCancel()
				{
					StatsReceiver.sendEvent(wic.context, "wic_click_block_cancel");
				}
			}, null, true);
		}
		else
		{
			wic.clearCallerData();
		}

		StatsReceiver.sendEvent(wic.context, "wic_click_block");
	}

	@Override
	public final void onMuteClicked()
	{
		CalldoradoApplication.getInstance(wic.context).getCallInfo().setRingerMuted(true);
		WicHandler.getInstance(wic.context).setMuted(true);
	}

	@Override
	public final void onReminderClicked()
	{
		wic.showReminderDialog();
		wic.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDismissClicked()
	{
		WicHandler.getInstance(wic.context).dismiss();
	}

	@Override
	public void onCustomActionClicked()
	{
		wic.controller.onCustomAction();
	}
}
