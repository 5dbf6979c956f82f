/*
 * Draws an ImageView's content and then erases everything outside a rounded rectangle the size of
 * the view, leaving transparent corners. The corner path is rebuilt whenever the size or radius
 * changes and is applied last in onDraw with a clearing paint.
 */
package com.calldorado.android.search_dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundedImageView extends ImageView {

    private Path path;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in raw pixels, not dp, used for both the x and y corner radius.
     */
    private int cornerRadius = 10;

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        /**
         * Rendering the corners with rounded rect path in a software layer instead of hardware acceleration
         */
        ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setCornerRadius(final int cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Before layout, width and height are 0; onSizeChanged rebuilds the path once the real
        // size arrives.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (w != oldW || h != oldH) updatePath(w, h);
    }

    private void updatePath(final int w, final int h) {
        path = new Path();
        final RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Inverse fill makes the path cover every pixel outside the rounded rectangle, so drawing
        // it with the CLEAR paint removes only the corners.
        path.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (canvas.isOpaque())
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0xFF, 4);
        super.onDraw(canvas);

        // The path stays null until the first size change or radius set, and until then nothing is
        // erased.
        if (path != null)
            canvas.drawPath(path, paint);
    }
}
