/*
 * Adds optional expand and collapse callbacks, empty by default, to the internal listener.
 */
package com.adsdk.android.ads.mrec;

import com.adsdk.android.ads.base.AdInternalListener;

public interface MrecAdInternalListener extends AdInternalListener {
    default void onAdExpanded() {
    }

    default void onAdCollapsed() {
    }
}
