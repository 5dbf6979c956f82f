// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// shows the media of a native ad in media views (the image is downloaded on a background thread).
package com.criteo.publisher.advancednative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RendererHelper {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void setMediaInView(CriteoMedia media, CriteoMediaView mediaView) {
        final ImageView imageView = mediaView.getImageView();
        imageView.setImageDrawable(null);
        if (media == null || media.getImageUrl() == null) {
            return;
        }
        final URL url = media.getImageUrl();
        imageView.setTag(url);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = url.openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // the view stays empty
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
