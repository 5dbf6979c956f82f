// Stand-in for the caller-ID SDK's missing internal.DrawableHelper: a bitmap as a drawable.
package internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableHelper {

    private DrawableHelper() {
    }

    public static Drawable fromBitmap(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
