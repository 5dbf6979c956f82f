package com.adsdk.android.ads.adPlacer;

import android.view.ViewGroup;

import com.adsdk.android.ads.nativead.ViewBinder;
import com.adsdk.android.ads.util.OxSdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a list adapter gets native ads: the ad unit and placement, the rows that hold ads (fixed
 * positions and/or a repeating interval, counted in the list that includes the ads), the most ads
 * placed, the native layout and the size of an ad row in dp.
 */
public class OxAdPlacerSettings {
    private static final int NO_REPEAT = Integer.MAX_VALUE;

    private final String mAdUnitId;
    private String mPlacement;
    private final List<Integer> mFixedPositions = new ArrayList<>();
    private int mRepeatingInterval = NO_REPEAT;
    private final int mMaxAdCount = 100;
    private ViewBinder mViewBinder;
    private OxSdkUtils.Size mAdSize = new OxSdkUtils.Size(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public OxAdPlacerSettings(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public OxAdPlacerSettings setPlacement(String placement) {
        mPlacement = placement;
        return this;
    }

    /**
     * Adds one row (0-based) that holds an ad; negative positions are ignored.
     */
    public OxAdPlacerSettings addFixedPosition(int position) {
        if (position >= 0 && !mFixedPositions.contains(position)) {
            mFixedPositions.add(position);
            Collections.sort(mFixedPositions);
        }
        return this;
    }

    public List<Integer> getFixedPositions() {
        return new ArrayList<>(mFixedPositions);
    }

    /**
     * An ad every interval rows after the last fixed position; an interval below 2 turns
     * repeating off.
     */
    public OxAdPlacerSettings enableRepeatingPositions(int interval) {
        mRepeatingInterval = interval >= 2 ? interval : NO_REPEAT;
        return this;
    }

    public boolean isRepeatingEnabled() {
        return mRepeatingInterval != NO_REPEAT;
    }

    public int getRepeatingInterval() {
        return mRepeatingInterval;
    }

    public int getMaxAdCount() {
        return mMaxAdCount;
    }

    public boolean hasValidPositioning() {
        return !mFixedPositions.isEmpty() || isRepeatingEnabled();
    }

    public OxAdPlacerSettings setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        return this;
    }

    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * Size of an ad row in dp; MATCH_PARENT and WRAP_CONTENT may be given as they are.
     */
    public OxAdPlacerSettings setAdSize(int width, int height) {
        mAdSize = new OxSdkUtils.Size(width, height);
        return this;
    }

    public OxSdkUtils.Size getAdSize() {
        return mAdSize;
    }
}
