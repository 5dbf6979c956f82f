// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 5.x), not rebuilt here:
// the older ad choices icon of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
