/*
 * Builds a full-size frame holding one 60 dp square icon view with 5 dp padding on every side, its
 * bitmap taken from BitmapProvider.
 */
package com.calldorado.android.search_dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import internal.BitmapProvider;

public class CloseView extends FrameLayout {
    /**
     * Shared by every CloseView: each init overwrites both with 60 dp in pixels for that context's
     * density, for example 120 at density 2.0, or 0 when the context is null.
     */
    public static int w = 0;
    public static int h = 0;

    public CloseView(Context context) {
        super(context);
        init(context);
    }

    public CloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(final Context context) {
        w = (context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60.0f, context.getResources().getDisplayMetrics())) : 0);
        h = (context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60.0f, context.getResources().getDisplayMetrics())) : 0);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView searchIcon = new ImageView(context);

        // Plain ViewGroup.LayoutParams carry no gravity, so FrameLayout places the icon at its
        // default top-start corner rather than centring it.
        searchIcon.setLayoutParams(new ViewGroup.LayoutParams(w, h));

        searchIcon.setId(1004);

        // Rounded up like the sizes; at density 1.5, 5 dp gives 7.5 and so 8 px.
        int padding = ((context != null ?
                (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics())) : 0));

        searchIcon.setPadding(padding, padding, padding, padding);

        searchIcon.setImageBitmap(BitmapProvider.getBitmap(context, 11));

        addView(searchIcon);
    }
}
