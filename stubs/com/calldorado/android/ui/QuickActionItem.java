// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.QuickActionItem: one button of
// the caller window's quick-action row: an icon over a label, with its action type.
package com.calldorado.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.DisplayUtils;

public class QuickActionItem extends LinearLayout {

    private final int type;
    private final SvgFontView icon;
    private final TextView label;

    public QuickActionItem(Context context, int type, String glyph, String text) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(4, context);
        setPadding(padding, padding, padding, padding);
        icon = new SvgFontView(context, glyph);
        icon.setSize(24);
        addView(icon);
        label = new TextView(context);
        label.setText(text);
        label.setTextSize(11);
        label.setGravity(Gravity.CENTER);
        addView(label);
        DisplayUtils.setClickEffect(context, this, false);
    }

    /** One of the QuickActionView.TYPE_* values. */
    public int getType() {
        return type;
    }

    public TextView getLabel() {
        return label;
    }

    public SvgFontView getIcon() {
        return icon;
    }
}
