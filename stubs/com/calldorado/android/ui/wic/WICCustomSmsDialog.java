// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.wic.WICCustomSmsDialog: the
// caller window's overlay for writing an SMS of one's own (Send reports the text, Cancel cancels).
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import localization.LocalizedStrings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.XMLAttributes;
import com.calldorado.util.DisplayUtils;

public class WICCustomSmsDialog extends FrameLayout {

    private final EditText input;

    public WICCustomSmsDialog(Context context, final WICLayoutA.CustomSmsCallback callback) {
        super(context);
        setBackgroundColor(Color.parseColor("#80000000"));
        LocalizedStrings strings = LocalizedStrings.getInstance(context);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dpToPx(16, context);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(XMLAttributes.getInstance(context).getCardColor());
        background.setCornerRadius(DisplayUtils.dpToPx(8, context));
        card.setBackground(background);

        input = new EditText(context);
        input.setHint(strings.customSmsHint);
        input.setText(CalldoradoApplication.getInstance(context).getClientConfig().getCustomSmsText());
        card.addView(input);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(strings.cancelText);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCustomSmsCancelled();
            }
        });
        Button send = new Button(context);
        send.setText(strings.sendText);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    callback.onCustomSmsChosen(text);
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        card.addView(buttons);
        addView(card, new LayoutParams(DisplayUtils.dpToPx(300, context), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
