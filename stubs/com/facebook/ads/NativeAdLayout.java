// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 5.x), not rebuilt here:
// the container a native ad's views go in.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
