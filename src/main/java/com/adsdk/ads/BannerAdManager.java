/*
 * Wraps one MoPub banner view for one ad unit and forwards its load, failure and click events to
 * an optional AdListener. The constructor copies the extras, builds the view and applies any
 * excluded classes once. Each loadAd then reads keywords and user data from the current extras
 * before it requests an ad. Callers take the view from getAd to place it, and destroyAd destroys
 * it.
 */
package com.adsdk.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class BannerAdManager {

    private static final String TAG = "BannerAdManager";

    private AdListener mAdListener;
    private Context mContext;
    private final String mAdID;

    private Map<String, Object> mExtras = new HashMap<>();

    private final MoPubView mMoPubView;

    BannerAdManager(Context context, String mAdID, Map<String, Object> extras) {
        this.mContext = context;
        this.mAdID = mAdID;
        // The extras must be copied before the exclude list is read below. Exclusions are applied
        // only here, so later updateExtras calls change keywords and user data but not exclusions.
        updateExtras(extras);

        mMoPubView = new MoPubView(mContext);
        mMoPubView.setAdUnitId(mAdID);

        Set<String> excludeClassList = ConfigParseHelper.getExcludeClassList(mExtras);
        if (excludeClassList != null && excludeClassList.size() > 0) {
            mMoPubView.addExcludeClass(excludeClassList);
        }

        // Each callback checks the listener for null, so setAdListener may be called after
        // construction. Expand and collapse events are only logged.
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Log.v(TAG, "onBannerLoaded ");
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                Log.v(TAG, "onBannerFailed " + moPubErrorCode.toString());
                if (mAdListener != null) {
                    // A failure is reported as the error enum's ordinal, so the number depends on
                    // the order in which the enum declares its values.
                    mAdListener.onAdFailedToLoad(moPubErrorCode.ordinal());
                }
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                Log.v(TAG, "onBannerClicked ");
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                Log.v(TAG, "onBannerExpanded ");
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                Log.v(TAG, "onBannerCollapsed ");
            }
        });
    }

    void destroyAd() {
        if (mExtras != null) {
            mExtras.clear();
        }
        mMoPubView.destroy();
    }

    MoPubView getAd() {
        return mMoPubView;
    }

    void loadAd() {
        String keyword = ConfigParseHelper.getKeywords(mExtras);
        if (!TextUtils.isEmpty(keyword)) {
            mMoPubView.setKeywords(keyword);
        }

        String userData = ConfigParseHelper.getUserData(mExtras);
        if (!TextUtils.isEmpty(userData)) {
            mMoPubView.setUserDataKeywords(userData);
        }

        mMoPubView.loadAd();
    }

    void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * A null map keeps the current extras. Otherwise the entries are replaced wholesale by copying
     * them into this manager's own map.
     */
    void updateExtras(Map<String, Object> extras) {
        if (extras != null) {
            mExtras.clear();
            mExtras.putAll(extras);
        }
    }
}
