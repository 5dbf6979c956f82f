package com.adsdk.android.ads.mrec;

import com.adsdk.android.ads.base.AdListener;

/**
 * Public MREC listener; expand and collapse are optional no-op callbacks.
 */
public abstract class MrecAdListener extends AdListener {

    /**
     * Called when the MREC ad has expanded.
     */
    public void onAdExpanded() {
    }

    /**
     * Called when the expanded MREC ad has collapsed.
     */
    public void onAdCollapsed() {
    }
}
