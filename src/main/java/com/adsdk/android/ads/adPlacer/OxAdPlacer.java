package com.adsdk.android.ads.adPlacer;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.util.OxSdkUtils;

/**
 * Places native ads into a list: OxAdPlacerData knows the ad rows and which hold an ad,
 * AdPlacerLoader keeps loaded ads ready. A loaded ad goes into the first empty ad row among the
 * rows the list shows (updateFillablePositions), and the listener is told so the list can
 * redraw. Positions are adjusted positions (in the list that includes the ads) unless named
 * original.
 */
public class OxAdPlacer implements AdPlacerLoader.AdListener {
    private static final int PRELOAD_AD_COUNT = 2;

    public interface Listener {
        void onAdLoaded(int adjustedPosition);

        void onAdRemoved(int adjustedPosition);

        void onAdClicked();
    }

    private final OxAdPlacerSettings mSettings;
    private final OxAdPlacerData mAdPlacerData;
    private final AdPlacerLoader mAdPlacerLoader;
    private Listener mListener;
    private boolean mDestroyed;

    public OxAdPlacer(OxAdPlacerSettings settings, Activity activity) {
        mSettings = settings;
        mAdPlacerData = new OxAdPlacerData(settings);
        mAdPlacerLoader = new AdPlacerLoader(settings, PRELOAD_AD_COUNT, activity, this);
        mAdPlacerLoader.setNativeAdViewBinder(settings.getViewBinder());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts loading ads for the empty ad rows.
     */
    public void loadAds() {
        if (mDestroyed) {
            return;
        }
        mAdPlacerLoader.loadAd();
    }

    public int getAdjustedCount(int originalCount) {
        return mAdPlacerData.getAdjustedCount(originalCount);
    }

    public boolean isAdPosition(int position) {
        return mAdPlacerData.isAdPosition(position);
    }

    public int getOriginalPosition(int adjustedPosition) {
        return mAdPlacerData.getOriginalPosition(adjustedPosition);
    }

    public int getAdjustedPosition(int originalPosition) {
        return mAdPlacerData.getAdjustedPosition(originalPosition);
    }

    /**
     * Negative ids, so they never clash with the wrapped adapter's own ids.
     */
    public long getAdItemId(int position) {
        OxNativeAdHelper helper = mAdPlacerData.getNativeAd(position);
        return helper != null ? -System.identityHashCode(helper) : -(position + 1L);
    }

    /**
     * The rows now on screen (look-ahead included); ads already loaded are placed there.
     */
    public void updateFillablePositions(int startIndex, int endIndex) {
        mAdPlacerData.updateFillablePositions(startIndex, endIndex);
        placeAds();
    }

    /**
     * The configured size for a row that holds an ad, Size.ZERO for an empty ad row.
     */
    public OxSdkUtils.Size getAdSize(int position, int viewType) {
        return mAdPlacerData.isFilledPosition(position) ? mSettings.getAdSize() : OxSdkUtils.Size.ZERO;
    }

    public void renderAd(int position, ViewGroup container) {
        OxNativeAdHelper helper = mAdPlacerData.getNativeAd(position);
        if (helper != null && container != null) {
            helper.showAd(container, mSettings.getPlacement());
        }
    }

    public void destroy() {
        mDestroyed = true;
        mAdPlacerLoader.destroy();
        for (Integer position : mAdPlacerData.getFilledPositions()) {
            OxNativeAdHelper helper = mAdPlacerData.getNativeAd(position);
            if (helper != null) {
                helper.destroyAd();
            }
        }
        mAdPlacerData.clear();
    }

    private void placeAds() {
        int position = mAdPlacerData.getFillablePosition();
        while (!mDestroyed && position != -1 && mAdPlacerLoader.hasAdLoaded()) {
            mAdPlacerData.placeAd(mAdPlacerLoader.getNativeAd(), position);
            if (mListener != null) {
                mListener.onAdLoaded(position);
            }
            position = mAdPlacerData.getFillablePosition();
        }
        // Keeps the loader's queue topped up while rows are still empty.
        if (!mDestroyed && position != -1) {
            mAdPlacerLoader.loadAd();
        }
    }

    @Override
    public void onNativeAdLoaded() {
        placeAds();
        loadAds();
    }

    @Override
    public void onNativeAdLoadFailed(String reason) {
    }

    @Override
    public void onNativeAdClicked() {
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }
}
