// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// the view that shows a CriteoMedia: an image view filling it.
package com.criteo.publisher.advancednative;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CriteoMediaView extends FrameLayout {
    private final ImageView imageView;

    public CriteoMediaView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
