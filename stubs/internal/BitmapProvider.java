// Stand-in for the caller-ID SDK's missing internal.BitmapProvider: the search widgets' built-in
// images by id (10 = search icon, 11 = close icon, 12 = search field background), drawn in code.
package internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calldorado.util.DisplayUtils;

public final class BitmapProvider {

    public static final int SEARCH_ICON = 10;
    public static final int CLOSE_ICON = 11;
    public static final int SEARCH_FIELD = 12;

    private BitmapProvider() {
    }

    public static Bitmap getBitmap(Context context, int id) {
        int size = context != null ? DisplayUtils.dpToPx(48, context) : 48;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(size / 12f);
        Bitmap bitmap;
        Canvas canvas;
        switch (id) {
            case SEARCH_ICON:
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                paint.setColor(Color.parseColor("#1E88E5"));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(size * 0.42f, size * 0.42f, size * 0.25f, paint);
                canvas.drawLine(size * 0.6f, size * 0.6f, size * 0.85f, size * 0.85f, paint);
                return bitmap;
            case CLOSE_ICON:
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                paint.setColor(Color.DKGRAY);
                canvas.drawLine(size * 0.25f, size * 0.25f, size * 0.75f, size * 0.75f, paint);
                canvas.drawLine(size * 0.75f, size * 0.25f, size * 0.25f, size * 0.75f, paint);
                return bitmap;
            case SEARCH_FIELD:
                bitmap = Bitmap.createBitmap(size * 4, size, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(new RectF(0, 0, size * 4, size), size / 2f, size / 2f, paint);
                return bitmap;
            default:
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }
}
