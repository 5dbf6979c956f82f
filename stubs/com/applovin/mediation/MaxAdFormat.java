// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// the ad formats the app uses, with the adaptive banner size worked out from the screen width.
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", "Banner", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", "MREC", 300, 250);

    private final String mLabel;
    private final String mDisplayName;
    private final AppLovinSdkUtils.Size mSize;

    private MaxAdFormat(String label, String displayName, int width, int height) {
        mLabel = label;
        mDisplayName = displayName;
        mSize = new AppLovinSdkUtils.Size(width, height);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Full screen width in dp; the height stays the format's height.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(widthDp, mSize.getHeight());
    }

    @Override
    public String toString() {
        return "MaxAdFormat{label='" + mLabel + "'}";
    }
}
