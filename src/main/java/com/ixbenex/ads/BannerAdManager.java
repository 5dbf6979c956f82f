/*
 * Wraps a single MoPubView for one ad id. The constructor builds and configures the view, then
 * relays its banner callbacks to whatever AdListener is currently set. loadAd, getAd and destroyAd
 * all act on that same view, and nothing recreates it after destroyAd.
 */
package com.ixbenex.ads;

import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;
import java.util.Set;

/**
 *
 * Banner广告的具体管理
 *
 */

class BannerAdManager {
    private final static String TAG = "BannerAdManager";
    private Context mContext;
    private final String mAdID;
    private final MoPubView mMoPubView;
    private AdListener mAdListener;
    private Map<String, Object> mExtras;

    BannerAdManager(Context context, String adID, Map<String, Object> extras) {
        mContext = context;
        mAdID = adID;
        mExtras = extras;
        mMoPubView = new MoPubView(mContext);
        mMoPubView.setAdUnitId(mAdID);

        // Exclude classes come from the exclude_class extra and are passed on only when the set is
        // non-empty.
        Set<String> classList = ConfigParseHelper.getExcludeClassList(mExtras);
        if(classList!=null&& classList.size()>0) {
            mMoPubView.addExcludeClass(classList);
        }

        // mAdListener is read when each callback fires, so setAdListener can swap or clear it at
        // any time. While it is null, events are only logged.
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(final MoPubView banner) {
                Log.v(TAG, "onBannerLoaded ");
                if (mAdListener != null) mAdListener.onAdLoaded();
            }

            @Override
            public void onBannerFailed(final MoPubView banner, final MoPubErrorCode errorCode) {
                Log.v(TAG, "onBannerFailed " + errorCode.toString());
                // The listener receives the error enum's ordinal rather than the enum, so its
                // meaning follows MoPubErrorCode's declaration order.
                if (mAdListener != null) mAdListener.onAdFailedToLoad(errorCode.ordinal());
            }

            @Override
            public void onBannerClicked(final MoPubView banner) {
                Log.v(TAG, "onBannerClicked ");
                if (mAdListener != null) mAdListener.onAdClicked();
            }

            @Override
            public void onBannerExpanded(final MoPubView banner) {
                // Expand and collapse are logged but not forwarded to the listener.
                Log.v(TAG, "onBannerExpanded ");
            }

            @Override
            public void onBannerCollapsed(final MoPubView banner) {
                Log.v(TAG, "onBannerCollapsed ");
            }
        });
    }

    void loadAd() {
        mMoPubView.loadAd();
    }

    void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    MoPubView getAd() {
        return mMoPubView;
    }

    void destroyAd() {
        // Clears the extras map received from the config itself, not a copy.
        if (mExtras != null) mExtras.clear();
        mMoPubView.destroy();
    }
}
