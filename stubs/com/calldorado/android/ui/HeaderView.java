// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.HeaderView: the top bar of
// the SDK's screens: a back arrow, the title and an optional icon, on the client's gradient.
package com.calldorado.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.DisplayUtils;

public class HeaderView extends LinearLayout {

    public interface IconBackListener {
        void onBackClicked();

        void onIconClicked();
    }

    private final TextView titleView;

    /**
     * @param customView   a view shown at the right end, or null
     * @param showBack     whether the back arrow (backView) is shown
     * @param showIcon     whether the icon {@code iconKey} is shown at the right
     * @param showShadow   whether a shadow is drawn under the bar
     * @param transparent  whether the bar has no background
     * @param backView     the view used as back arrow
     * @param centerTitle  whether the title is centred
     * @param showTitle    whether the title is shown
     * @param iconKey      the icon's glyph
     */
    public HeaderView(Context context, View customView, boolean showBack, boolean showIcon, boolean showShadow,
                      boolean transparent, ImageView backView, boolean centerTitle, boolean showTitle,
                      String iconKey, String title, final IconBackListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(8, context);
        setPadding(padding, 0, padding, 0);
        if (!transparent) {
            ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
            setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{config.getGradientStartColor(), config.getGradientEndColor()}));
        }
        if (showShadow) {
            setElevation(DisplayUtils.dpToPx(4, context));
        }
        if (showBack && backView != null) {
            backView.setImageResource(R.drawable.ic_nav_back);
            backView.setColorFilter(Color.WHITE);
            backView.setContentDescription(context.getString(android.R.string.cancel));
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBackClicked();
                    }
                }
            });
            int size = DisplayUtils.dpToPx(40, context);
            addView(backView, new LayoutParams(size, size));
        }
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setGravity(centerTitle ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setVisibility(showTitle ? VISIBLE : INVISIBLE);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (customView != null) {
            addView(customView);
        }
        if (showIcon) {
            SvgFontView icon = new SvgFontView(context, iconKey);
            icon.setColor(Color.WHITE);
            icon.setSize(24);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIconClicked();
                    }
                }
            });
            addView(icon);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }
}
