// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 17-19, the older API that the MoPub adapters call), not rebuilt here:
// the older native ad base, with its image asset.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
