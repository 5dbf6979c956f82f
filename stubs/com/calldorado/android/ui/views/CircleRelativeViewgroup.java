// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.views.CircleRelativeViewgroup:
// a RelativeLayout drawn on a filled circle (radius in px, centred).
package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class CircleRelativeViewgroup extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;

    public CircleRelativeViewgroup(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setmDrawableRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius > 0 ? radius : Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        super.onDraw(canvas);
    }
}
