package com.adsdk.android.ads.util;

import android.content.Context;

public class OxSdkUtils {

    /**
     * Width and height in dp. A negative value is a LayoutParams constant such as MATCH_PARENT
     * and is used as it is.
     */
    public static class Size {
        public static final Size ZERO = new Size(0, 0);

        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
