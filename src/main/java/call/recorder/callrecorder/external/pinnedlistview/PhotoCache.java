package call.recorder.callrecorder.external.pinnedlistview;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Memory cache of contact thumbnails, keyed by photo uri.
 */
public class PhotoCache {

    /**
     * The cache shared by all lists: at most an eighth of the heap, counted in kilobytes.
     */
    public static class PhotoCacheStore {
        private static final LruCache<String, Bitmap> CACHE =
                new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return Math.max(1, value.getByteCount() / 1024);
                    }
                };

        public static Bitmap get(String key) {
            return key != null ? CACHE.get(key) : null;
        }

        public static void put(String key, Bitmap bitmap) {
            if (key != null && bitmap != null) {
                CACHE.put(key, bitmap);
            }
        }
    }
}
