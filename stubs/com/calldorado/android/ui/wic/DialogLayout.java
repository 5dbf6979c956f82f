// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.wic.DialogLayout: the caller
// window's overlay dialogs. With an SMSCallback it lists the quick SMS texts and "write your own"
// (reported as "##$"); with a ReminderCallback it offers call-back reminders. Cancel reports onCancel.
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import localization.LocalizedStrings;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.util.DisplayUtils;

public class DialogLayout extends FrameLayout {

    public static final String CUSTOM_SMS = "##$";

    private static final long[] REMINDER_DELAYS = {15 * 60 * 1000L, 60 * 60 * 1000L, 3 * 60 * 60 * 1000L};

    private final LinearLayout card;

    public DialogLayout(Context context, boolean customViewShown, final DialogHandler.SMSCallback callback) {
        super(context);
        card = buildCard(context);
        LocalizedStrings strings = LocalizedStrings.getInstance(context);
        for (final String text : strings.quickSmsTexts) {
            addOption(text, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSmsChosen(text);
                }
            });
        }
        addOption(strings.customSmsText, new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSmsChosen(CUSTOM_SMS);
            }
        });
        addCancel(strings.cancelText, new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
    }

    public DialogLayout(Context context, final DialogHandler.ReminderCallback callback) {
        super(context);
        card = buildCard(context);
        LocalizedStrings strings = LocalizedStrings.getInstance(context);
        TextView title = new TextView(context);
        title.setText(strings.reminderTitle);
        title.setTextSize(18);
        title.setTextColor(XMLAttributes.getInstance(context).getTextColor());
        card.addView(title);
        for (int i = 0; i < strings.reminderOptions.length && i < REMINDER_DELAYS.length; i++) {
            final long delay = REMINDER_DELAYS[i];
            addOption(strings.reminderOptions[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onReminderSet(System.currentTimeMillis() + delay);
                }
            });
        }
        addCancel(strings.cancelText, new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
    }

    private LinearLayout buildCard(Context context) {
        setBackgroundColor(Color.parseColor("#80000000"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dpToPx(16, context);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(XMLAttributes.getInstance(context).getCardColor());
        background.setCornerRadius(DisplayUtils.dpToPx(8, context));
        layout.setBackground(background);
        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(300, context), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(layout, params);
        return layout;
    }

    private void addOption(String text, OnClickListener listener) {
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setTextSize(16);
        option.setTextColor(XMLAttributes.getInstance(getContext()).getTextColor());
        int padding = DisplayUtils.dpToPx(12, getContext());
        option.setPadding(0, padding, 0, padding);
        option.setOnClickListener(listener);
        DisplayUtils.setClickEffect(getContext(), option, false);
        card.addView(option);
    }

    private void addCancel(String text, OnClickListener listener) {
        Button cancel = new Button(getContext());
        cancel.setText(text);
        cancel.setOnClickListener(listener);
        card.addView(cancel);
    }
}
