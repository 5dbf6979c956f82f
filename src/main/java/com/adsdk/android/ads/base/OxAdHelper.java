/*
 * Base for helpers that each serve one ad unit. A helper holds the context, unit id, placements,
 * status text and millisecond timestamps. Loading waits for SDK initialization, and the actual
 * load, show, readiness and teardown steps are left to subclasses.
 */
package com.adsdk.android.ads.base;

import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;

public abstract class OxAdHelper {

    protected long mRequestTimestamp = 0, mShowFailedTimestamp = 0, mLastShowFailedTimestamp =
            0, mShowingTimestamp = 0;

    protected String mAdStatus = "Ad is idle";

    protected Context mContext;
    protected String mAdUnitId;

    protected String mLoadPlacement;
    protected String mShowPlacement;

    public OxAdHelper(Context context, String unitId) {
        mContext = context;
        mAdUnitId = unitId;
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * Loads at once when the SDK is initialized; otherwise starts SDK initialization and loads
     * when it completes.
     */
    public void loadAd(String placement) {
        if (!OxAdSdkManager.getInstance().isSdkInitialed()) {
            // Starts initialization with a callback that runs loadAdInternal for the same
            // placement, so a load requested too early is replayed rather than dropped.
            OxAdSdkManager.getInstance().initialize(mContext, () -> loadAdInternal(placement));
            return;
        }
        loadAdInternal(placement);
    }


    protected abstract void loadAdInternal(String placement);

    protected abstract void clientInvokingShowAd(String placement, String adStatus);

    public abstract boolean isReady();

    public abstract void onClientShowingLimitation(String currentAdStatus);

    public abstract void onClientShowingLimitation(String currentAdStatus, String placement);

    /**
     * Elapsed milliseconds since startTimestamp; for example, a start of 1000 read at a clock of
     * 3500 gives 2500, and a start of 0 gives the whole clock value.
     */
    protected long getDuration(long startTimestamp) {
        return System.currentTimeMillis() - startTimestamp;
    }

    public abstract void destroyAd();
}
