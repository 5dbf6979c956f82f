/*
 * Client banner listener with optional no-op expand and collapse callbacks.
 */
package com.adsdk.android.ads.banner;

import com.adsdk.android.ads.base.AdListener;

public abstract class BannerAdListener extends AdListener {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
