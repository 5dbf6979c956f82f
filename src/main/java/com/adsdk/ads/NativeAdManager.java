/*
 * Keeps a small cache of native ads for one ad ID and refills it through a MoPubNative loader
 * built from the caller's extras. loadAd must run first: it builds the loader once and starts
 * replenishCache. The network listener then keeps requesting one ad at a time until the cache
 * reaches mCacheLimit. On failure it schedules a retry on mReplenishCacheHandler with growing
 * delays. dequeueAd hands out the oldest ad under one hour old, falls back to a LocalAdManager,
 * and nudges a refill when no request or retry is pending.
 */
package com.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.ads.entity.AdViewBinder;
import com.adsdk.ads.utils.NativeAdUtils;
import com.ixbenex.ads.local.LocalAdManager;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

class NativeAdManager {
    /**
     * Age limit in milliseconds against SystemClock.uptimeMillis; an ad whose age is at or past it
     * is destroyed by checkExpiredAd or dequeueAd instead of being served.
     */
    private static final int EXPIRATION_TIME_MILLISECONDS = 3600000;  //1 hour
    /**
     * Only the field's initial value; both constructors overwrite mCacheLimit with the caller's
     * limit.
     */
    private static final int CACHE_LIMIT = 1;

    private static final String TAG = "NativeAdManager";
    private static final boolean DBG = false;

    /**
     * Maximum retry interval: 5 minutes.
     */
    private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 300000;

    /**
     * Backoff delays indexed by mCurrentRetries; onNativeFail advances the index before reading
     * it, so its retries wait 3000, 5000, 25000, 60000 and then 300000 ms.
     */
    static final int[] RETRY_TIME_ARRAY_MILLISECONDS = {1000, 3000, 5000, 25000, 60000, MAXIMUM_RETRY_TIME_MILLISECONDS};

    /**
     * Index into RETRY_TIME_ARRAY_MILLISECONDS, kept within 0..5 by updateRetryTime and by the
     * clamp in getRetryTime.
     */
    int mCurrentRetries;

    private Context mContext;

    private final String mNativeAdID;
    private int mCacheLimit = CACHE_LIMIT;
    private Map<String, Object> mExtras = new HashMap<>();
    /**
     * Ordered by TimestampWrapper.compareTo, so pollFirst returns the oldest ad; as a concurrent
     * set it can be iterated while entries are removed.
     */
    private final ConcurrentSkipListSet<TimestampWrapper<NativeAd>> mNativeAdCache;

    private MoPubNative mMoPubNative;
    private final AdViewBinder mViewBuilder;
    private RequestParameters mRequestParameters;

    private AdListener mAdListener;
    /**
     * Overwritten from the extras in the constructor only; later updateExtras calls don't change
     * it.
     */
    private Boolean mLimitedRetry = true;

    /**
     * House ads, served when the cache holds no usable ad.
     */
    private LocalAdManager mLocalAdManager;

    /**
     * Whether a new request is scheduled after a failed one.
     */
    private boolean mRetryAfterFailed = true;

    /**
     * Tracks whether MoPub#makeRequest(RequestParameters, Integer) has been called but a callback from
     * either #onNativeLoad or #onNativeFail has not yet been called.
     */
    boolean mRequestInFlight;

    /**
     * Tracks whether a retry has been scheduled after a failure but has not yet run.
     */
    boolean mRetryInFlight;

    /**
     * Incremented each time an ad loads; passed along with each request.
     */
    int mSequenceNumber;

    /**
     * Runs mReplenishCacheRunnable for delayed retries and dequeue-triggered refills; the short
     * constructor creates it with new Handler(), bound to the constructing thread's Looper.
     */
    private final Handler mReplenishCacheHandler;
    private final Runnable mReplenishCacheRunnable;
    private final MoPubNative.MoPubNativeNetworkListener mMoPubNativeNetworkListener;

    NativeAdManager(Context context, String nativeAdID, int cacheLimit, AdViewBinder adViewBinder,
                    Map<String, Object> extras) {
        this(context, nativeAdID, cacheLimit, adViewBinder, new ConcurrentSkipListSet<TimestampWrapper<NativeAd>>(),
                new Handler(), extras);
    }

    NativeAdManager(Context context, String nativeAdID, int cacheLimit, AdViewBinder adViewBinder,
                    final ConcurrentSkipListSet<TimestampWrapper<NativeAd>> nativeAdCache,
                    Handler handler, Map<String, Object> extras) {
        mContext = context;
        mNativeAdID = nativeAdID;
        mCacheLimit = cacheLimit;
        mViewBuilder = adViewBinder;

        mNativeAdCache = nativeAdCache;
        updateExtras(extras);
        mReplenishCacheHandler = handler;
        // Clears mRetryInFlight before requesting, so dequeueAd's guard lets it post refills again
        // once this retry has run.
        mReplenishCacheRunnable = new Runnable() {
            @Override
            public void run() {
                mRetryInFlight = false;
                replenishCache();
            }
        };
        mMoPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Back off in time if requests continue to fail.
                mRequestInFlight = false;

                // Retry unless retrying is disabled or the limited retries are used up.
                if (mRetryAfterFailed && (mCurrentRetries < RETRY_TIME_ARRAY_MILLISECONDS.length - 1 || !mLimitedRetry)) {
                    // Every failure reaches the listener, the one that ends retrying too.
                    if (mAdListener != null) {
                        // Reports the failure before the retry is scheduled; errorCode.ordinal()
                        // is the enum's position, not a server code.
                        mAdListener.onAdFailedToLoad(errorCode.ordinal());
                    }
                    // With limited retry and a fresh index of 0, five failures schedule retries
                    // after 3, 5, 25, 60 and 300 s; the sixth finds the index at 5 and goes to the
                    // else branch.
                    updateRetryTime();
                    mRetryInFlight = true;

                    // With unlimited retry the delay is a fixed 100 ms and the backoff index is
                    // not read.
                    mReplenishCacheHandler.postDelayed(mReplenishCacheRunnable, mLimitedRetry ? getRetryTime() : 100L);
                } else {
                    // Stops retrying and rewinds the backoff so the next failure series starts
                    // again from the first slot.
                    resetRetryTime();
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(errorCode.ordinal());
                    }
                }
            }

            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // Reset the retry time after a successful request and keep filling the cache.
                mRequestInFlight = false;

                if (mMoPubNative == null) {
                    // Ensure that we haven't been cleaned up already in the time it takes to send
                    // an ad request.
                    return;
                }

                // Counts loaded ads; the new value travels with the next makeRequest call.
                mSequenceNumber++;
                resetRetryTime();
                mNativeAdCache.add(new TimestampWrapper<>(nativeAd));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
                // Keep filling the cache until we hit the limit.
                if (mCacheLimit > 0) {
                    // Chains the next request from this callback, so a limit of 3 on an empty
                    // cache gives three requests in sequence; with a limit of 0 the cache is
                    // filled once and the chain stops.
                    replenishCache();
                }
            }
        };
        // Read after updateExtras has copied the caller's map, so these flags reflect the extras
        // passed here.
        mLimitedRetry = ConfigParseHelper.isLimitedRetry(mExtras);
        mRetryAfterFailed = ConfigParseHelper.isRetryAfterFailed(mExtras);
        mSequenceNumber = 0;
        resetRetryTime();
        // Source of the house ad that dequeueAd returns when the cache has no ad under the age
        // limit.
        mLocalAdManager = new LocalAdManager(mContext, mNativeAdID, mViewBuilder);
    }

    /**
     * Removes and destroys each cached ad at or past the age limit; the concurrent set's iterator
     * tolerates removal during the loop.
     */
    private void checkExpiredAd() {
        final long now = SystemClock.uptimeMillis();
        for (TimestampWrapper<NativeAd> entity : mNativeAdCache) {
            if (now - entity.mCreatedTimestamp >= EXPIRATION_TIME_MILLISECONDS) {
                entity.mInstance.destroy();
                mNativeAdCache.remove(entity);
            }
        }
    }

    /**
     * Returns the oldest ad younger than one hour, else a house ad, or null. Expired entries met on
     * the way are removed from the cache.
     */
    NativeAd dequeueAd() {
        // One timestamp is taken for the whole call, so every cached entry is judged against the
        // same instant.
        final long now = SystemClock.uptimeMillis();

        // Posted rather than run inline, so the refill starts after this call returns; it is
        // skipped for a cache limit of 0.
        if (!mRequestInFlight && !mRetryInFlight && mCacheLimit > 0) {
            // Double check to see if somehow we have completely failed to refill our cache so
            // we don't stop querying the ad server
            mReplenishCacheHandler.post(mReplenishCacheRunnable);
        }

        NativeAd nativeAd;
        while (!mNativeAdCache.isEmpty()) {
            // Each polled entry leaves the cache whether it is returned or destroyed as expired.
            TimestampWrapper<NativeAd> entity = mNativeAdCache.pollFirst();
            if (now - entity.mCreatedTimestamp < EXPIRATION_TIME_MILLISECONDS) {
                // Non-expired ad retrieved. We're done here.
                nativeAd = entity.mInstance;
                return nativeAd;
            }
            entity.mInstance.destroy();
        }

        // Reached when the cache was empty or held only expired ads.
        return mLocalAdManager.getAd();
    }

    void destroyNativeAd() {
        if (mExtras != null) {
            mExtras.clear();
        }
        if (mLocalAdManager != null) {
            mLocalAdManager.clear();
        }
        if (mMoPubNative != null) {
            mMoPubNative.destroy();
            // A null loader makes a late onNativeLoad return early and makes the next loadAd build
            // a new loader.
            mMoPubNative = null;
        }
        mRequestParameters = null;

        for (TimestampWrapper<NativeAd> entity : mNativeAdCache) {
            NativeAd current = entity.mInstance;
            current.destroy();
        }
        mNativeAdCache.clear();
        mReplenishCacheHandler.removeMessages(0);
        mRequestInFlight = false;
        mRetryInFlight = false;
        // Together with resetRetryTime below, this puts the counters back in their constructor
        // state.
        mSequenceNumber = 0;

        resetRetryTime();
    }

    int getRetryTime() {
        // Clamps an out-of-range index to the last slot, so the delay never exceeds 300000 ms.
        if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length) {
            mCurrentRetries = RETRY_TIME_ARRAY_MILLISECONDS.length - 1;
        }
        return RETRY_TIME_ARRAY_MILLISECONDS[mCurrentRetries];
    }

    void loadAd() {
        // The loader is built only once; later loadAd calls only run replenishCache.
        if (mMoPubNative == null) {
            MoPubNativeAd.Builder builder = new MoPubNativeAd.Builder().withActivity(mContext)
                    .withAdId(mNativeAdID);
            // 过滤渠道和类
            Set<String> excludeList = ConfigParseHelper.getExcludeClassList(mExtras);
            // Classes excluded through extras; filterChannelDemand below may add more for channels
            // disabled by policy.
            if (excludeList != null && excludeList.size() > 0) {
                builder.addExcludeClass(excludeList);
            }

            // View IDs from extras are added only when positive; zero or a negative value adds no
            // view.
            int socialViewId = ConfigParseHelper.getSocialViewId(mExtras);
            if (socialViewId > 0) {
                builder.addSocialView(socialViewId);
            }

            int rateViewId = ConfigParseHelper.getRateViewId(mExtras);
            if (rateViewId > 0) {
                builder.addRateView(rateViewId);
            }

            int actionViewId = ConfigParseHelper.getActionViewId(mExtras);
            if (actionViewId > 0) {
                builder.addActionView(actionViewId);
            }

            String googleTestDeviceId = ConfigParseHelper.getGoogleTestId(mExtras);
            if (!TextUtils.isEmpty(googleTestDeviceId)) {
                builder.addGoogleTestId(googleTestDeviceId);
            }

            // The four clickable flags set next from extras are defaults; the later
            // NativeAdUtils.filterClickable call overwrites all four when a click policy exists
            // for this ad ID.
            builder.withSyncImage(ConfigParseHelper.getSyncLoadImage(mExtras));

            // 过滤title,description,icon,mainimage的可点击性
            builder.titleClickable(ConfigParseHelper.isTitleClickable(mExtras));
            builder.descClickable(ConfigParseHelper.isDescClickable(mExtras));
            builder.mainImageClickable(ConfigParseHelper.isImageClickable(mExtras));
            builder.iconClickable(ConfigParseHelper.isIconClickable(mExtras));

            // 过滤渠道
            NativeAdUtils.filterChannelDemand(mContext, builder, mNativeAdID);
            // 安码ID配置过滤
            NativeAdUtils.filterClickable(builder, mNativeAdID);

            // Hands the binder's layout and view IDs to the renderer and routes load results to
            // mMoPubNativeNetworkListener.
            builder.nativeRender(mViewBuilder.layoutId, mViewBuilder.mainImageId, mViewBuilder.iconImageId,
                    mViewBuilder.titleId, mViewBuilder.bodyId, mViewBuilder.callToActionId, mViewBuilder.adChoiceId)
                    .networkListener(mMoPubNativeNetworkListener);
            mMoPubNative = builder.build();
        }
        // Runs on every call, so calling loadAd again after a load only tops the cache up.
        replenishCache();
    }

    boolean needCacheMore() {
        // Expired ads are purged first so only usable ads count: a limit of 2 holding one fresh ad
        // returns true, and a limit of 0 returns true only when the cache is empty.
        checkExpiredAd();
        return (mCacheLimit != 0 && mNativeAdCache.size() < mCacheLimit)
                || (mCacheLimit == 0 && mNativeAdCache.size() == 0);
    }

    /**
     * Uses MoPubNative#makeRequest(RequestParameters, Integer) to fill the mNativeAdCache to capacity.
     */
    void replenishCache() {
        // Allows only one request at a time and needs a loader built by loadAd; a limit of 0 still
        // allows one request while the cache is empty.
        if (!mRequestInFlight && mMoPubNative != null
                && (mNativeAdCache.size() < mCacheLimit
                || (mNativeAdCache.size() == 0 && mCacheLimit == 0))) {
            mRequestInFlight = true;

            // Rebuilt for each request, so keywords changed through updateExtras apply to the next
            // request.
            mRequestParameters = new RequestParameters.Builder()
                    .keywords(ConfigParseHelper.getKeywords(mExtras))
                    .userDataKeywords(ConfigParseHelper.getUserData(mExtras))
                    .build();
            mMoPubNative.makeRequest(mRequestParameters, mSequenceNumber);
        }
    }

    void resetRetryTime() {
        mCurrentRetries = 0;
    }

    void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * A null map leaves the current extras as they are; otherwise the entries are copied into this
     * manager's own map.
     */
    void updateExtras(Map<String, Object> extras) {
        if (extras != null) {
            mExtras.clear();
            mExtras.putAll(extras);
        }
    }

    void updateRetryTime() {
        // Stops at the last index (5), so repeated failures stay at the longest delay.
        if (mCurrentRetries < RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
            mCurrentRetries++;
        }
    }


}
