// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// downloads ad images (over HTTP, on a background thread) into a small in-memory cache and shows them
// in image views; results are reported on the main thread. The fork adds a per-image listener.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.mopub.common.logging.MoPubLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageHelper {
    private static final int TIMEOUT_MILLIS = 15000;
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    public interface LoadImageListener {
        void onImageLoaded();

        void onImageFailedToLoad();
    }

    /**
     * Downloads every image not cached yet; the listener hears once, after all of them.
     */
    public static void preCacheImages(Context context, List<String> imageUrls, final ImageListener imageListener) {
        final List<String> urls = new ArrayList<>();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                if (url != null && sCache.get(url) == null) {
                    urls.add(url);
                }
            }
        }
        if (urls.isEmpty()) {
            imageListener.onImagesCached();
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (String url : urls) {
                    if (download(url) == null) {
                        ok = false;
                        break;
                    }
                }
                final boolean allCached = ok;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (allCached) {
                            imageListener.onImagesCached();
                        } else {
                            imageListener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                        }
                    }
                });
            }
        });
    }

    public static void loadImageView(String url, ImageView imageView) {
        loadImageView(url, imageView, null);
    }

    /**
     * Clears the view, then shows the image (from the cache, or once downloaded). The view is left
     * empty when the url is null or the download fails.
     */
    public static void loadImageView(final String url, final ImageView imageView, final LoadImageListener listener) {
        if (imageView == null) {
            MoPubLog.d("Attempted to load an image into a null ImageView");
            return;
        }
        imageView.setImageDrawable(null);
        imageView.setTag(url);
        if (url == null) {
            if (listener != null) {
                listener.onImageFailedToLoad();
            }
            return;
        }
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onImageLoaded();
            }
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (listener != null) {
                            if (bitmap != null) {
                                listener.onImageLoaded();
                            } else {
                                listener.onImageFailedToLoad();
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            return cached;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    sCache.put(url, bitmap);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            MoPubLog.d("Failed to download image " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
