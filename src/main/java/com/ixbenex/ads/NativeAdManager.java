package com.ixbenex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.ixbenex.ads.entity.AdViewBinder;
import com.ixbenex.ads.local.LocalAdManager;
import com.ixbenex.ads.utils.NativeAdUtils;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Manager for creating, caching and destroying native ads.
 */

@SuppressWarnings("WeakerAccess")
class NativeAdManager {
    private static final boolean DBG = false;
    private static final String TAG = "NativeAdManager";
    private static final int CACHE_LIMIT = 1;

    private final String mNativeAdID;

    // Sequence number passed along with each ad request
    int mSequenceNumber;

    // Maximum number of ads kept in the cache
    private int mCacheLimit = 1;

    private final AdViewBinder mViewBuilder;
    private Context mContext;

    private AdListener mAdListener;

    private final List<TimestampWrapper<NativeAd>> mNativeAdCache;

    private final Handler mReplenishCacheHandler;
    private final Runnable mReplenishCacheRunnable;

    private final MoPubNative.MoPubNativeNetworkListener mMoPubNativeNetworkListener;

    private MoPubNative mMoPubNative;
    private RequestParameters mRequestParameters;
    private Map<String, Object> mExtras;

    // Charge true if in flight native ad requeset, otherwise charge false
    boolean mRequestInFlight;

    //Charge true if retry timer is in flight,
    boolean mRetryInFlight;

    // Fallback source of ads when the cache is empty
    private LocalAdManager mLocalAdManager;

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, well inside int range.
     */
    private static final int EXPIRATION_TIME_MILLISECONDS = 4 * 60 * 60 * 1000; // 4 hour
    // Retry intervals: 1s,3s,5s,25s,1min,5min
    private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 5 * 60 * 1000; // 5min
    /**
     * The counter is bumped before the delay is read, so on the failure path the first retry waits
     * 3 s, then 5 s, 25 s, 60 s and 300 s. The failure path never waits 1 s.
     */
    static final int[] RETRY_TIME_ARRAY_MILLISECONDS = {1 * 1000, 3 * 1000, 5 * 1000, 5 * 5000, 60 * 1000, MAXIMUM_RETRY_TIME_MILLISECONDS};
    /**
     * Index into RETRY_TIME_ARRAY_MILLISECONDS, kept between 0 and its last index.
     */
    int mCurrentRetries;


    NativeAdManager(final Context context,
                    final String adId,
                    final int cacheLimit,
                    final AdViewBinder viewBuilder,
                    final Map<String, Object> extras) {
        // Pre-sizes the cache list to cacheLimit, so a negative limit throws. new Handler() binds
        // to the calling thread's Looper, so this must be constructed on a thread that has one.
        this(context, adId, cacheLimit, viewBuilder, new ArrayList<TimestampWrapper<NativeAd>>(cacheLimit), new Handler(), extras);
    }

    /**
     * Takes the cache list and handler from the caller instead of creating them.
     */
    NativeAdManager(final Context context,
                    final String adId,
                    final int cacheLimit,
                    final AdViewBinder viewBuilder,
                    final List<TimestampWrapper<NativeAd>> nativeAdCache,
                    final Handler handler,
                    final Map<String, Object> extras) {

        mContext = context;
        mNativeAdID = adId;
        mCacheLimit = cacheLimit;
        mViewBuilder = viewBuilder;
        mNativeAdCache = nativeAdCache;
        mExtras = extras;

        mReplenishCacheHandler = handler;
        mReplenishCacheRunnable = new Runnable() {
            @Override
            public void run() {
                mRetryInFlight = false; // We are retrying so we know that this isn't in flight anymore.
                replenishCache();
            }
        };

        mMoPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                // A load that arrives after destroyNativeAd has nulled mMoPubNative is ignored,
                // and the ad is not cached.
                if (mMoPubNative == null) {
                    return;
                }

                mRequestInFlight = false;
                // Incremented on each successful load and passed to the next makeRequest.
                mSequenceNumber++;
                resetRetryTime();
                // There is no size check here. replenishCache only requests below the limit, but
                // with a limit of 0 the cache still holds one ad.
                mNativeAdCache.add(new TimestampWrapper<>(nativeAd));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }

                // If we're caching ads, then try to replenish the cache now that we
                // have a successful response.
                if (mCacheLimit > 0) {
                    replenishCache();
                }

            }

            @Override
            public void onNativeFail(final NativeErrorCode errorCode) {
                // Cleared first so that a later replenishCache is allowed to issue a request.
                mRequestInFlight = false;
                //Retry for ad
                if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
                    // Retries exhausted: reset the counter and stop retrying
                    resetRetryTime();
                    if (mAdListener != null) mAdListener.onAdFailedToLoad(errorCode.ordinal());
                } else {
                    // The listener hears of every failure. After the 300 s retry fails, the
                    // counter resets and no further retry is made.
                    if (mAdListener != null) {
                        // Reports the enum's ordinal, so the int depends on NativeErrorCode's
                        // declaration order.
                        mAdListener.onAdFailedToLoad(errorCode.ordinal());
                    }

                    updateRetryTime();
                    mRetryInFlight = true;
                    // mRetryInFlight stops dequeueAd from posting another replenish while this
                    // delay is pending.
                    mReplenishCacheHandler.postDelayed(mReplenishCacheRunnable, getRetryTime());

                }
            }

            @Override
            public void onNativeContentLoad() {
                if (mAdListener != null) {
                    mAdListener.onAdContentLoaded();
                }
            }
        };
        mSequenceNumber = 0;

        resetRetryTime(); // Default retry time
        mLocalAdManager = new LocalAdManager(mContext, mNativeAdID, mViewBuilder);
    }

    void setAdListener(final AdListener listener) {
        mAdListener = listener;
    }

    /**
     * 初始化 AD 的request 等信息
     */
    void loadAd() {
        // The MoPubNative is built once, and later calls only replenish. After destroyNativeAd it
        // is rebuilt, but from the extras map that destroy cleared.
        if (mMoPubNative == null) {
            MoPubNativeAd.Builder builder = new MoPubNativeAd.Builder()
                    .withActivity(mContext)
                    .withAdId(mNativeAdID);

            Set<String> excludeClassList = ConfigParseHelper.getExcludeClassList(mExtras);
            if (excludeClassList != null && excludeClassList.size() > 0) {
                builder.addExcludeClass(excludeClassList);
            }
            int mSocialView = ConfigParseHelper.getSocialViewId(mExtras);
            // View ids are applied only when positive; zero or below means not configured.
            if (mSocialView > 0) {
                builder.addSocialView(mSocialView);
            }

            int mRateView = ConfigParseHelper.getRateViewId(mExtras);
            if (mRateView > 0) {
                builder.addRateView(mRateView);
            }

            int mAction = ConfigParseHelper.getActionViewId(mExtras);
            if (mAction > 0) {
                builder.addActionView(mAction);
            }

            builder.withSyncImage(ConfigParseHelper.getSyncLoadImage(mExtras));

            //Set demand policy
            NativeAdUtils.filterChannelDemand(mContext, builder, mNativeAdID);

            // Check if this native ad is clickable
            NativeAdUtils.filterClickable(builder, mNativeAdID);

            builder.nativeRender(
                    mViewBuilder.layoutId,
                    mViewBuilder.mainImageId,
                    mViewBuilder.iconImageId,
                    mViewBuilder.titleId,
                    mViewBuilder.bodyId,
                    mViewBuilder.callToActionId,
                    mViewBuilder.adChoiceId).networkListener(mMoPubNativeNetworkListener);

            mMoPubNative = builder.build();
        }
        replenishCache();
    }

    /**
     * 主要是释放各种资源
     */
    void destroyNativeAd() {
        // Clears the caller's own map, since the constructor keeps the reference it was given.
        if (mExtras != null) {
            mExtras.clear();
        }

        if (mLocalAdManager != null) {
            mLocalAdManager.clear();
        }

        // Clean up any existing Native Ads which have not been pulled.
        if (mMoPubNative != null) {
            mMoPubNative.destroy();
            mMoPubNative = null;
        }
        mRequestParameters = null;

        for (TimestampWrapper<NativeAd> wrapper : mNativeAdCache) {
            final NativeAd nativeAd = wrapper.mInstance;
            // Each ad not yet pulled is destroyed before the list is emptied.
            nativeAd.destroy();
        }
        mNativeAdCache.clear();

        // Removes pending messages with what 0 from this handler, which includes runnables queued
        // with post or postDelayed.
        mReplenishCacheHandler.removeMessages(0);
        mRequestInFlight = false;
        mRetryInFlight = false;
        mSequenceNumber = 0;
        resetRetryTime();
    }

    NativeAd dequeueAd() {
        // Uptime stops during deep sleep, so a cached ad can be older in wall-clock time than its
        // measured age.
        final long timestamp = SystemClock.uptimeMillis();
        // Refill the cache if no request or retry is pending
        if (!mRequestInFlight && !mRetryInFlight && mCacheLimit > 0) {
            // Posted, not run inline. The replenish runs after this method returns, so it sees the
            // cache without the ad taken here.
            mReplenishCacheHandler.post(mReplenishCacheRunnable);
        }
        while (!mNativeAdCache.isEmpty()) {
            // Take ads from the cache, dropping expired ones
            TimestampWrapper<NativeAd> wrapper = mNativeAdCache.remove(0);
            // Example: an ad cached at uptime 1,000 ms is served until uptime 14,401,000 ms. Older
            // ones are removed and destroyed.
            if ((timestamp - wrapper.mCreatedTimestamp) < EXPIRATION_TIME_MILLISECONDS) {
                return wrapper.mInstance;
            }
            wrapper.mInstance.destroy();
        }

        //Check native ad From Local Module
        return mLocalAdManager.getAd();
    }

    void updateRetryTime() {
        // Caps at the last index, 5, so the delay never exceeds 300 s.
        if (mCurrentRetries < RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
            mCurrentRetries++;
        }
    }

    void resetRetryTime() {
        mCurrentRetries = 0;
    }

    @SuppressWarnings("WeakerAccess")
    int getRetryTime() {
        // Clamps an out-of-range counter so the array read stays inside its bounds.
        if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length) {
            mCurrentRetries = RETRY_TIME_ARRAY_MILLISECONDS.length - 1;
        }
        return RETRY_TIME_ARRAY_MILLISECONDS[mCurrentRetries];
    }


    /**
     * If we are appropriately configured and we do not already have an ad
     * in flight, request an ad via MoPubNative.
     */
    void replenishCache() {
        // Only one request at a time, and none before loadAd has built mMoPubNative.
        if (mRequestInFlight || mMoPubNative == null) {
            return;
        }
        // Request when the cache is below its limit, or when caching is disabled
        // and the cache is empty.
        if (mNativeAdCache.size() < mCacheLimit || (mNativeAdCache.size() == 0 && mCacheLimit == 0)) {
            // Set before makeRequest so a re-entrant call does not issue a second request.
            mRequestInFlight = true;
            mMoPubNative.makeRequest(mRequestParameters, mSequenceNumber);
        }

    }

    /**
     * Unlike replenishCache, a limit of 0 always reports false here, even when the cache is empty.
     */
    boolean needCacheMore() {
        return mCacheLimit != 0 && (mNativeAdCache.size() < mCacheLimit);
    }
}
