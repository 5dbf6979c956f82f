/*
 * Adds no-op default expand and collapse callbacks to the internal banner listener.
 */
package com.adsdk.android.ads.banner;

import com.adsdk.android.ads.base.AdInternalListener;

public interface BannerAdInternalListener extends AdInternalListener {

    default void onAdExpanded() {
    }

    default void onAdCollapsed() {
    }
}
