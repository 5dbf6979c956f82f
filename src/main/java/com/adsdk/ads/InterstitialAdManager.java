/*
 * Keeps a small cache of loaded MoPub interstitials for one ad unit, refills it one request at a
 * time and retries failed loads through a handler. replenishCache starts a load only when no
 * request is in flight and the cache is below its limit. The shared listener adds each loaded ad
 * with a timestamp, reports to the AdListener and refills again. dequeueAd hands out the first
 * unexpired ad and posts a refill, and ads older than one hour are destroyed when found.
 */
package com.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

class InterstitialAdManager {

    private static final String TAG = "InterstitialAdManager";
    private static final boolean DBG = false;

    private static final int EXPIRATION_TIME_MILLISECONDS = 3600000;
    private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 300000;
    static final int[] RETRY_TIME_ARRAY_MILLISECONDS = {1000, 3000, 5000, 25000, 60000, 300000};
    private static final int CACHE_LIMIT = 1;

    private AdListener mAdListener;
    private Context mContext;
    private final String mAdID;
    /**
     * With the default constructor, the set orders entries by TimestampWrapper's natural ordering,
     * and that ordering decides what pollFirst returns.
     */
    private final ConcurrentSkipListSet<TimestampWrapper<MoPubInterstitial>> mInterstitialAdCache;

    private final Handler mReplenishCacheHandler;
    private final Runnable mReplenishCacheRunnable;
    private final MoPubInterstitial.InterstitialAdListener mInterstitialAdListener;

    /**
     * A limit of 0 means one ad is loaded only when the cache is empty, and only on an explicit
     * loadAd or a failure retry. The load, dismiss and dequeue paths refill only when the limit is
     * nonzero.
     */
    private int mCacheLimit = CACHE_LIMIT;
    private Map<String, Object> mExtras = new HashMap<>();
    private Boolean mLimitedRetry = true;
    private boolean mRetryAfterFailed = true;

    private int mCurrentRetries;
    private int mSequenceNumber;
    private boolean mRetryInFlight;
    private volatile boolean mRequestInFlight;

    private MoPubInterstitial mInterstitial;

    InterstitialAdManager(Context context, String adID, int cacheLimit, Map<String, Object> extras) {
        this(context, adID, cacheLimit, new ConcurrentSkipListSet<TimestampWrapper<MoPubInterstitial>>(),
                new Handler(), extras);
    }

    /**
     * Takes the cache set and the handler as parameters so both can be supplied from outside. The
     * short constructor creates new ones, and its Handler is bound to the calling thread's looper.
     */
    InterstitialAdManager(Context context, String adID, int cacheLimit,
                          ConcurrentSkipListSet<TimestampWrapper<MoPubInterstitial>> cachedQueue, Handler handler, Map<String, Object> extras) {
        this.mContext = context;
        this.mAdID = adID;
        this.mCacheLimit = cacheLimit;
        this.mInterstitialAdCache = cachedQueue;
        this.updateExtras(extras);

        this.mReplenishCacheHandler = handler;
        this.mReplenishCacheRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the retry flag first lets dequeueAd post another refill once this run
                // is done.
                InterstitialAdManager.this.mRetryInFlight = false;
                InterstitialAdManager.this.replenishCache();
            }
        };

        this.mInterstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                InterstitialAdManager.this.mRequestInFlight = false;
                // A null current request, as destroyAd leaves it, drops the result: nothing is
                // cached or reported.
                if (InterstitialAdManager.this.mInterstitial == null) {
                    return;
                }
                InterstitialAdManager.this.mSequenceNumber++;

                InterstitialAdManager.this.resetRetryTime();

                InterstitialAdManager.this.mInterstitialAdCache.add(new TimestampWrapper<>(moPubInterstitial));
                if (InterstitialAdManager.this.mAdListener != null) {
                    InterstitialAdManager.this.mAdListener.onAdLoaded();
                }
                // Loading again right away fills the cache up to its limit. For example, with a
                // limit of 2, the first load leaves one ad cached and starts the second request.
                if (InterstitialAdManager.this.mCacheLimit > 0) {
                    InterstitialAdManager.this.replenishCache();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial mpInterstitial, MoPubErrorCode errorCode) {
                InterstitialAdManager.this.mRequestInFlight = false;
                // Only the current request is destroyed and cleared, so the next replenishCache
                // builds a new instance.
                if (mpInterstitial == InterstitialAdManager.this.mInterstitial) {
                    mpInterstitial.destroy();
                    InterstitialAdManager.this.mInterstitial = null;
                }
                // The index advances before the delay is read, so limited retries wait 3000, 5000,
                // 25000, 60000 and 300000 ms, then stop. 1000 is never used. onAdFailedToLoad
                // fires on every failure, the final one included.
                if (!mRetryAfterFailed || ((mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length - 1) && mLimitedRetry)) {
                    InterstitialAdManager.this.resetRetryTime();
                    if (InterstitialAdManager.this.mAdListener != null) {
                        InterstitialAdManager.this.mAdListener.onAdFailedToLoad(errorCode.ordinal());
                    }
                } else {
                    InterstitialAdManager.this.updateRetryTime();
                    InterstitialAdManager.this.mRetryInFlight = true;
                    // With unlimited retries the delay is a flat 100 ms, and the index climbs to
                    // the last slot and stays there. A failing unit therefore retries every 100 ms
                    // until a load succeeds.
                    InterstitialAdManager.this.mReplenishCacheHandler.postDelayed(InterstitialAdManager.this.mReplenishCacheRunnable,
                            mLimitedRetry ? getRetryTime() : 100);

                    if (InterstitialAdManager.this.mAdListener != null) {
                        InterstitialAdManager.this.mAdListener.onAdFailedToLoad(errorCode.ordinal());
                    }
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                if (InterstitialAdManager.this.mAdListener != null) {
                    InterstitialAdManager.this.mAdListener.onAdClosed();
                }
                // After a dismissal, the cache is topped up again when the limit is nonzero.
                if (InterstitialAdManager.this.mCacheLimit > 0) {
                    InterstitialAdManager.this.replenishCache();
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                if (InterstitialAdManager.this.mAdListener != null) {
                    InterstitialAdManager.this.mAdListener.onAdImpression();
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                if (InterstitialAdManager.this.mAdListener != null) {
                    InterstitialAdManager.this.mAdListener.onAdClicked();
                }
            }
        };

        // The retry flags are read once, after the extras are copied, so later updateExtras calls
        // do not change how retries behave.
        this.mLimitedRetry = ConfigParseHelper.isLimitedRetry(this.mExtras);
        this.mRetryAfterFailed = ConfigParseHelper.isRetryAfterFailed(this.mExtras);

        this.mSequenceNumber = 0;
        resetRetryTime();
    }

    void checkExpiredAd() {
        long now = SystemClock.uptimeMillis();
        for (TimestampWrapper<MoPubInterstitial> wrapper : mInterstitialAdCache) {
            // Removing entries while iterating is allowed because the concurrent set's iterator is
            // weakly consistent and does not throw ConcurrentModificationException.
            if (now - wrapper.mCreatedTimestamp >= (long) EXPIRATION_TIME_MILLISECONDS) {
                wrapper.mInstance.destroy();
                mInterstitialAdCache.remove(wrapper);
            }
        }
    }

    MoPubInterstitial dequeueAd() {
        long now = SystemClock.uptimeMillis();
        // Posting the refill defers its size check. On the handler's own thread, the check runs
        // after the ad below has been taken, so the freed slot counts.
        if (!mRequestInFlight && !mRetryInFlight && mCacheLimit != 0) {
            mReplenishCacheHandler.post(mReplenishCacheRunnable);
        }

        // Expired entries met along the way are destroyed and discarded. An empty or fully expired
        // cache returns null.
        while (!mInterstitialAdCache.isEmpty()) {
            TimestampWrapper<MoPubInterstitial> wrapper = mInterstitialAdCache.pollFirst();
            if (now - wrapper.mCreatedTimestamp < EXPIRATION_TIME_MILLISECONDS) {
                return wrapper.mInstance;
            }
            wrapper.mInstance.destroy();
        }

        return null;
    }

    void destroyAd() {
        if (mExtras != null) {
            mExtras.clear();
        }

        // Clearing mInterstitial also makes a load that completes later return early in
        // onInterstitialLoaded.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }

        for (TimestampWrapper<MoPubInterstitial> wrapper : mInterstitialAdCache) {
            wrapper.mInstance.destroy();
        }
        mInterstitialAdCache.clear();
        mReplenishCacheHandler.removeMessages(0);
        // Resetting the in-flight flags lets the next loadAd start a request at once.
        mRequestInFlight = false;
        mRetryInFlight = false;

        mSequenceNumber = 0;
        resetRetryTime();
    }

    int getRetryTime() {
        // Clamp the retry index to the last entry
        if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length) {
            mCurrentRetries = RETRY_TIME_ARRAY_MILLISECONDS.length - 1;
        }

        return RETRY_TIME_ARRAY_MILLISECONDS[mCurrentRetries];
    }

    void loadAd() {
        replenishCache();
    }

    boolean needCacheMore() {
        checkExpiredAd();
        return (mCacheLimit != 0 && mInterstitialAdCache.size() < mCacheLimit)
                || (mCacheLimit == 0 && mInterstitialAdCache.size() == 0);
    }

    void replenishCache() {
        // Examples: a limit of 3 with 2 ads cached starts a load, a limit of 1 with 1 ad cached
        // does nothing, and a limit of 0 loads only when the cache is empty.
        if (!mRequestInFlight && (mInterstitialAdCache.size() < mCacheLimit
                || (mInterstitialAdCache.size() == 0 && mCacheLimit == 0))) {

            // The flag is set before the loading check. If the current instance is still loading,
            // no new one is made, and that instance's pending callback clears the flag.
            mRequestInFlight = true;

            if (mInterstitial == null || !mInterstitial.isLoading()) {
                // Each request gets a new instance configured from the current extras, so
                // updateExtras takes effect on the next request.
                mInterstitial = new MoPubInterstitial(mContext, mAdID);
                mInterstitial.setInterstitialAdListener(mInterstitialAdListener);

                Set<String> excludeClassList = ConfigParseHelper.getExcludeClassList(mExtras);
                if (excludeClassList != null && excludeClassList.size() > 0) {
                    mInterstitial.addExcludeClass(excludeClassList);
                }

                String keyword = ConfigParseHelper.getKeywords(mExtras);
                if (!TextUtils.isEmpty(keyword)) {
                    mInterstitial.setKeywords(keyword);
                }

                String userData = ConfigParseHelper.getUserData(mExtras);
                if (!TextUtils.isEmpty(userData)) {
                    mInterstitial.setUserDataKeywords(userData);
                }

                String googleTestId = ConfigParseHelper.getGoogleTestId(mExtras);
                if (!TextUtils.isEmpty(googleTestId)) {
                    mInterstitial.setGoogleTestId(googleTestId);
                }

                mInterstitial.load();
            }
        }
    }

    void resetRetryTime() {
        mCurrentRetries = 0;
    }

    void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    void updateExtras(Map<String, Object> extras) {
        if (extras != null) {
            mExtras.clear();
            mExtras.putAll(extras);
        }
    }

    void updateRetryTime() {
        // Stops at the last index, 5, so the index never points past the delay table.
        if (mCurrentRetries < RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
            mCurrentRetries++;
        }
    }
}
