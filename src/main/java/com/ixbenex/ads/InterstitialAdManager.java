package com.ixbenex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Interstitial广告的具体管理
 *
 */

class InterstitialAdManager {
    private final static String TAG = "InterstitialAdManager";
    private static final int CACHE_LIMIT = 1;
    private static final int EXPIRATION_TIME_MILLISECONDS = 14400000; // 4 hours
    private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 300000; // 5 Minutes
    /**
     * A failure first increments the retry count and then looks up the delay, so consecutive
     * failures wait 3000, 5000, 25000, 60000 and 300000 ms; the sixth failure in a row schedules
     * nothing and resets the count.
     */
    static final int[] RETRY_TIME_ARRAY_MILLISECONDS =
            new int[]{1000, 3000, 5000, 25000, 60000, 300000};

    private Context mContext;
    private final String mAdID;
    private AdListener mAdListener;
    private Map<String, Object> mExtras;

    private int mCacheLimit = CACHE_LIMIT;
    private final List<TimestampWrapper<MoPubInterstitial>> mInterstitialAdCache;
    private final Handler mReplenishCacheHandler;
    private final Runnable mReplenishCacheRunnable;
    /**
     * Counts successful loads; reset to zero by destroyAd.
     */
    int mSequenceNumber;
    int mCurrentRetries;
    /**
     * mRequestInFlight blocks new requests until a load callback arrives; mRetryInFlight stops
     * dequeueAd from posting a refill while a delayed retry is pending.
     */
    boolean mRequestInFlight;
    boolean mRetryInFlight;

    private MoPubInterstitial mInterstitial;

    private final MoPubInterstitial.InterstitialAdListener mInterstitialAdListener;

    InterstitialAdManager(Context context, String adID, int cacheLimit, Map<String, Object> extras) {
        this(context, adID, cacheLimit, new ArrayList<TimestampWrapper<MoPubInterstitial>>(cacheLimit),
                new Handler(), extras);
    }

    InterstitialAdManager(Context context, String adID, int cacheLimit, List<TimestampWrapper<MoPubInterstitial>> interstitialAdCache,
                                 Handler replenishCacheHandler, Map<String, Object> extras) {
        mContext = context;
        mAdID = adID;
        mCacheLimit = cacheLimit;
        mInterstitialAdCache = interstitialAdCache;
        mExtras = extras;

        mReplenishCacheHandler = replenishCacheHandler;
        mReplenishCacheRunnable = new Runnable() {
            @Override
            public void run() {
                mRetryInFlight = false;
                replenishCache();
            }
        };

        mInterstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // After destroyAd sets mInterstitial to null, a load that still completes is
                // ignored and not cached.
                if (mInterstitial == null) return;

                mRequestInFlight = false;
                mSequenceNumber++;
                resetRetryTime();
                // If we have a cache limit of 0, still to create a list for holding
                // the one instance.
                mInterstitialAdCache.add(new TimestampWrapper<>(interstitial));
                if (mAdListener != null) mAdListener.onAdLoaded();
                // With a limit of 0 the single loaded ad is held and no further request follows.
                if (mCacheLimit > 0) replenishCache();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial,
                                             MoPubErrorCode errorCode) {
                mRequestInFlight = false;
                // If we've reached our maximum number of retries, set the current retries to 0
                // and fail.
                if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
                    resetRetryTime();
                    if (mAdListener != null) mAdListener.onAdFailedToLoad(errorCode.ordinal());
                    return;
                }
                updateRetryTime();
                mRetryInFlight = true;
                mReplenishCacheHandler.postDelayed(mReplenishCacheRunnable, getRetryTime());
                if (mAdListener != null) mAdListener.onAdFailedToLoad(errorCode.ordinal());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                if (mAdListener != null) mAdListener.onAdImpression();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                if (mAdListener != null) mAdListener.onAdClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if (mAdListener != null) mAdListener.onAdClosed();
                // Refill the cache after the shown ad is dismissed, unless the cache limit is 0.
                if (mCacheLimit > 0) replenishCache();
            }
        };

        mSequenceNumber = 0;
        resetRetryTime();
    }

    void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    void loadAd() {
        replenishCache();
    }

    void destroyAd() {
        if (mExtras != null) mExtras.clear();

        // Destroy the current interstitial ad if it exists.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }

        // Destroy all the ads that were cached.
        Iterator<TimestampWrapper<MoPubInterstitial>> iterator = mInterstitialAdCache.iterator();
        while (iterator.hasNext()) {
            TimestampWrapper<MoPubInterstitial> timestampWrapper = iterator.next();
            timestampWrapper.mInstance.destroy();
        }
        mInterstitialAdCache.clear();

        // Remove the pending cache replenishment message.
        mReplenishCacheHandler.removeMessages(0);
        // Reset the other instance variables that are shared between the caching methods.
        mRequestInFlight = false;
        mRetryInFlight = false;
        mSequenceNumber = 0;
        resetRetryTime();
    }

    /**
     * Gets an {@link MoPubInterstitial} from the cache with a valid timestamp that hasn't expired.
     * Replenishes the cache if needed.
     *
     * @return The cached {@link MoPubInterstitial}.
     */
    MoPubInterstitial dequeueAd() {
        MoPubInterstitial moPubInterstitial;
        // Ads older than 4 hours (14400000 ms) by this clock are skipped; expired entries are
        // removed from the cache as the loop passes them.
        long currentTimeMillis = SystemClock.uptimeMillis();
        // The refill is posted rather than run inline, so it runs later on the handler's thread
        // while the caller gets its ad now; a limit of 0 never refills from here.
        if (!mRequestInFlight && !mRetryInFlight && mCacheLimit != 0) {
            // Replenish the cache. Any calls to getAd* should incur the network call to
            // fill the cache.
            mReplenishCacheHandler.post(mReplenishCacheRunnable);
        }
        // Check to see if entries are in the cache, if they are, remove the first valid
        // instance in the queue that hasn't expired.
        while (!mInterstitialAdCache.isEmpty()) {
            TimestampWrapper<MoPubInterstitial> timestb
                    = mInterstitialAdCache.remove(0);
            if (currentTimeMillis - timestb.mCreatedTimestamp <
                    EXPIRATION_TIME_MILLISECONDS) {
                moPubInterstitial = timestb.mInstance;
                return moPubInterstitial;
            }
            timestb.mInstance.destroy();
        }
        // Null when the cache is empty or every entry has expired.
        return null;
    }

    /**
     * Increase the number of retries we've attempted for our retry time array. Never exceeds the
     * size of the retry time array.
     */
    void updateRetryTime() {
        if (mCurrentRetries < RETRY_TIME_ARRAY_MILLISECONDS.length - 1) {
            mCurrentRetries++;
        }
    }

    /**
     * Reset the number of retries we've attempted to 0.
     */
    void resetRetryTime() {
        mCurrentRetries = 0;
    }

    /**
     * @return The current retry time based on the number of retries we have attempted.
     */
    int getRetryTime() {
        // Clamps the index so a count past the array end returns the last delay, 300000 ms.
        if (mCurrentRetries >= RETRY_TIME_ARRAY_MILLISECONDS.length) {
            mCurrentRetries = RETRY_TIME_ARRAY_MILLISECONDS.length - 1;
        }
        return RETRY_TIME_ARRAY_MILLISECONDS[mCurrentRetries];
    }

    /**
     * Replenishes the cache. If there are no outstanding requests, it requests an ad from MoPub. The
     * affect of calling this method is that an ad is either current being retrieved for the cache or
     * the cache size is full.
     */
    void replenishCache() {
        // While a request is in flight no second one starts; the pending callback clears the flag.
        if (mRequestInFlight) return;
        // If our cache is below the limit, try to replenish. With a limit of 0 a request is
        // only made while the cache is empty.
        if (mInterstitialAdCache.size() < mCacheLimit || (mInterstitialAdCache.size() == 0
                && mCacheLimit == 0)) {
            mRequestInFlight = true;

            // If the current instance is still loading, no new one is created; the flag stays set
            // until that load reports back.
            if (mInterstitial == null || !mInterstitial.isLoading()) {
                mInterstitial
                        = new MoPubInterstitial(mContext, mAdID);
                mInterstitial.setInterstitialAdListener(mInterstitialAdListener);

                Set<String> classList = ConfigParseHelper.getExcludeClassList(mExtras);
                if(classList!=null&& classList.size()>0) {
                    mInterstitial.addExcludeClass(classList);
                }

                mInterstitial.load();
            }
        }
    }

    boolean needCacheMore() {
        // A limit of 0 always answers false here, even with an empty cache, so
        // AdLoadHelper.loadCacheAd only loads such units when no manager exists yet.
        return mCacheLimit != 0 && mInterstitialAdCache.size() < mCacheLimit;
    }

}
