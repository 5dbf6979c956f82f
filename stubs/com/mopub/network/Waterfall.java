// Stand-in for MoPub's waterfall handling (AdViewController / MoPubNative, MoPub SDK 5.x, retired,
// in the fork the app used): walks the ad server's answer for one ad unit line by line, skipping
// the classes the caller excludes ("exclude_demand_class") and the lines the fork's TierLoadHelper
// caps, and keeps the fork's per-line bookkeeping (request, load, impression and click events).
package com.mopub.network;

import com.adsdk.common.AdSdkManager;
import com.mopub.common.TierLoadHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class Waterfall {
    /** Server extras naming a line's daily load cap and refresh interval (TierLoadHelper). */
    public static final String KEY_HIGHEST_IMPRESSION = "highest_impression";
    public static final String KEY_REFRESH_TIME_LIMIT = "refresh_time_limit";
    public static final String KEY_REFRESH_TIME_TYPE = "refresh_time_type";

    private final Iterator<AdServer.Entry> mEntries;
    private final Set<String> mExcludedClasses;
    /** TierLoadHelper's ad type letter: n, b, i or r. */
    private final String mType;
    private AdServer.Entry mCurrent;
    private String mCurrentTierId;

    public Waterfall(String adUnitId, String type, Set<String> excludedClasses) {
        mEntries = AdServer.getWaterfall(adUnitId).iterator();
        mType = type;
        mExcludedClasses = excludedClasses != null ? excludedClasses : Collections.<String>emptySet();
    }

    /**
     * The next line to try, or null when the waterfall is used up.
     */
    public AdServer.Entry next() {
        while (mEntries.hasNext()) {
            AdServer.Entry entry = mEntries.next();
            if (mExcludedClasses.contains(entry.customEventClassName)) {
                continue;
            }
            String tierId = TierLoadHelper.getDemandAdId(entry.serverExtras);
            if (isTracked() && !TierLoadHelper.filterAdLimitation(tierId, mType,
                    entry.serverExtras.get(KEY_HIGHEST_IMPRESSION),
                    entry.serverExtras.get(KEY_REFRESH_TIME_LIMIT),
                    entry.serverExtras.get(KEY_REFRESH_TIME_TYPE))) {
                continue;
            }
            mCurrent = entry;
            mCurrentTierId = tierId;
            if (isTracked()) {
                TierLoadHelper.recordTierRequestEvent(tierId, mType);
            }
            return entry;
        }
        mCurrent = null;
        return null;
    }

    public void onLoaded() {
        if (mCurrent != null && isTracked()) {
            TierLoadHelper.recordTierLoad(mCurrentTierId, mType);
            TierLoadHelper.onTierLoaded(mCurrentTierId, mType);
        }
    }

    public void onFailed() {
        if (mCurrent != null && isTracked()) {
            TierLoadHelper.onTierLoadFailed(mCurrentTierId, mType);
        }
    }

    /**
     * Bookkeeping of the line that loaded, kept by the ad it produced.
     */
    public Line currentLine() {
        return mCurrent != null ? new Line(mCurrentTierId, mType, mCurrent.customEventClassName) : null;
    }

    /**
     * The fork keeps its bookkeeping only while the ad SDK has been started (it holds the
     * preferences and the event log).
     */
    static boolean isTracked() {
        return AdSdkManager.getInstance().getContext() != null;
    }

    /**
     * One loaded line: its shown, impression and click events. Impressions and clicks are counted
     * for network SDK lines only, not for MoPub's own classes.
     */
    public static final class Line {
        private final String mTierId;
        private final String mType;
        private final String mClassName;

        Line(String tierId, String type, String className) {
            mTierId = tierId;
            mType = type;
            mClassName = className;
        }

        public void onShown() {
            if (isTracked()) {
                TierLoadHelper.recordTierShownEvent(mTierId, mType);
            }
        }

        public void onImpression() {
            if (isTracked()) {
                TierLoadHelper.onTierImpression(mTierId, mType, !TierLoadHelper.isMopubSource(mClassName));
            }
        }

        public void onClick() {
            if (isTracked()) {
                TierLoadHelper.onTierClick(mTierId, mType, !TierLoadHelper.isMopubSource(mClassName));
            }
        }
    }
}
