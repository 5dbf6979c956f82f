package call.recorder.callrecorder.external.pinnedlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads contact photos from the contacts provider.
 */
public class PhotoLoader {

    /**
     * Decodes the photo at the uri (such as a contact's PHOTO_THUMBNAIL_URI), scaled down by a
     * power of two while it stays at least size pixels on its shorter side.
     *
     * @return the bitmap, or null when the photo can't be read
     */
    public static Bitmap loadContactPhotoThumbnail(Context context, String photoUri, int size) {
        if (TextUtils.isEmpty(photoUri)) {
            return null;
        }
        Uri uri = Uri.parse(photoUri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            int sampleSize = 1;
            if (size > 0) {
                while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= size) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
