// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.adaptor.FlurryNativeAd: the
// view of a Flurry native ad (headline and summary of the ad's assets).
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

public class FlurryNativeAd extends RelativeLayout {

    private final TextView headline;

    public FlurryNativeAd(Context context) {
        super(context);
        headline = new TextView(context);
        addView(headline);
    }

    /** Fills the view from the ad; layout is the SDK's layout variant (0 = default). */
    public void bind(FlurryAdNative ad, int layout) {
        FlurryAdNativeAsset asset = ad.getAsset("headline");
        if (asset != null) {
            headline.setText(asset.getValue());
        }
    }
}
