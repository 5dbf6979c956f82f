// Stand-in for the MoPub SDK's interstitial (com.mopub:mopub-sdk 5.x, retired, with the members the
// fork the app used added: addExcludeClass, setGoogleTestId, isLoading, and the APS pre-bid of the ad
// SDK). MoPub's ad server is not rebuilt: the waterfall comes from com.mopub.network.AdServer (none by
// default, so a load ends in "no fill"); each line's custom event is created by its class name and
// loaded as MoPub does; show() shows the one that loaded. When no line delivers, the listener gets the
// last line's error (NO_FILL when no line was tried).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adsdk.ads.aps.ApsRunnable;
import com.adsdk.aps.ApsConfigManager;
import com.adsdk.aps.ApsIdManager;
import com.adsdk.common.AdSdkManager;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Reflection;
import com.mopub.network.AdServer;
import com.mopub.network.Waterfall;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MoPubInterstitial {
    private static final long CUSTOM_EVENT_TIMEOUT_MILLIS = 30000;
    private static final long DEFAULT_APS_TIMEOUT_MILLIS = 1000;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mAdUnitId;
    private String mKeywords;
    private String mUserDataKeywords;
    private String mGoogleTestId;
    private final Set<String> mExcludeClasses = new HashSet<>();
    private Map<String, Object> mLocalExtras = new HashMap<>();
    private InterstitialAdListener mListener;

    private Waterfall mWaterfall;
    private CustomEventInterstitial mCustomEventInterstitial;
    private Waterfall.Line mLine;
    private MoPubErrorCode mLastError;
    private int mAttempt;
    private boolean mLoading;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setUserDataKeywords(String userDataKeywords) {
        mUserDataKeywords = userDataKeywords;
    }

    public String getUserDataKeywords() {
        return mUserDataKeywords;
    }

    /**
     * Passed to the custom events as the "google_test_id" local extra.
     */
    public void setGoogleTestId(String googleTestId) {
        mGoogleTestId = googleTestId;
    }

    public void addExcludeClass(Set<String> classNames) {
        if (classNames != null) {
            mExcludeClasses.addAll(classNames);
        }
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        mLocalExtras = localExtras != null ? new HashMap<>(localExtras) : new HashMap<String, Object>();
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void load() {
        if (mDestroyed || mLoading) {
            return;
        }
        mLoading = true;
        mReady = false;
        final int attempt = ++mAttempt;
        if (TextUtils.isEmpty(mAdUnitId)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (attempt == mAttempt) {
                        notifyFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                }
            });
            return;
        }
        String apsSlot = ApsConfigManager.getInstance().getApsIdByMopubId(mAdUnitId);
        if (apsSlot != null && AdSdkManager.getInstance().getContext() != null) {
            try {
                new ApsIdManager().requestInterstitialAD(new ApsRunnable() {
                    @Override
                    public void setKv(String amazonKv) {
                        if (!TextUtils.isEmpty(amazonKv)) {
                            mKeywords = TextUtils.isEmpty(mKeywords) ? amazonKv : mKeywords + "," + amazonKv;
                        }
                    }

                    @Override
                    public void run() {
                        if (attempt == mAttempt) {
                            startWaterfall();
                        }
                    }
                }, apsSlot, apsTimeout());
                return;
            } catch (Exception e) {
                MoPubLog.w("APS pre-bid not started", e);
            }
        }
        startWaterfall();
    }

    private long apsTimeout() {
        String timeout = ApsConfigManager.getInstance().getTimeoutByMopubId(mAdUnitId);
        try {
            return timeout != null ? Long.parseLong(timeout) : DEFAULT_APS_TIMEOUT_MILLIS;
        } catch (NumberFormatException e) {
            return DEFAULT_APS_TIMEOUT_MILLIS;
        }
    }

    private void startWaterfall() {
        invalidateCustomEvent();
        mLastError = null;
        mWaterfall = new Waterfall(mAdUnitId, "i", mExcludeClasses);
        postLoadNext();
    }

    private void postLoadNext() {
        final int attempt = ++mAttempt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attempt == mAttempt && !mDestroyed) {
                    loadNext();
                }
            }
        });
    }

    private void loadNext() {
        AdServer.Entry entry = mWaterfall.next();
        if (entry == null) {
            notifyFailed(mLastError != null ? mLastError : MoPubErrorCode.NO_FILL);
            return;
        }
        final int attempt = mAttempt;
        try {
            mCustomEventInterstitial = Reflection.instantiateClassWithEmptyConstructor(
                    entry.customEventClassName, CustomEventInterstitial.class);
        } catch (Exception e) {
            MoPubLog.w("Couldn't create custom event " + entry.customEventClassName, e);
            lineFailed(attempt, MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        Map<String, Object> localExtras = new HashMap<>(mLocalExtras);
        if (mKeywords != null) {
            localExtras.put("keywords", mKeywords);
        }
        if (mUserDataKeywords != null) {
            localExtras.put("user_data_keywords", mUserDataKeywords);
        }
        if (!TextUtils.isEmpty(mGoogleTestId)) {
            localExtras.put("google_test_id", mGoogleTestId);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attempt == mAttempt) {
                    lineFailed(attempt, MoPubErrorCode.NETWORK_TIMEOUT);
                }
            }
        }, CUSTOM_EVENT_TIMEOUT_MILLIS);
        try {
            mCustomEventInterstitial.loadInterstitial(mContext, new LineListener(attempt), localExtras,
                    new HashMap<>(entry.serverExtras));
        } catch (Exception e) {
            MoPubLog.w("Custom event " + entry.customEventClassName + " threw while loading", e);
            lineFailed(attempt, MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    private void lineFailed(int attempt, MoPubErrorCode errorCode) {
        if (attempt != mAttempt) {
            return;
        }
        mLastError = errorCode;
        mWaterfall.onFailed();
        invalidateCustomEvent();
        postLoadNext();
    }

    private void notifyFailed(MoPubErrorCode errorCode) {
        mLoading = false;
        if (mListener != null) {
            mListener.onInterstitialFailed(this, errorCode);
        }
    }

    /**
     * Shows the loaded interstitial; false when none is ready.
     */
    public boolean show() {
        if (mDestroyed || !mReady || mCustomEventInterstitial == null) {
            return false;
        }
        mCustomEventInterstitial.showInterstitial();
        return true;
    }

    private void invalidateCustomEvent() {
        if (mCustomEventInterstitial != null) {
            try {
                mCustomEventInterstitial.onInvalidate();
            } catch (Exception e) {
                MoPubLog.w("Custom event threw while invalidated", e);
            }
            mCustomEventInterstitial = null;
        }
    }

    public void destroy() {
        mDestroyed = true;
        mAttempt++;
        mLoading = false;
        mReady = false;
        mHandler.removeCallbacksAndMessages(null);
        invalidateCustomEvent();
    }

    private class LineListener implements CustomEventInterstitial.CustomEventInterstitialListener {
        private final int mLineAttempt;

        LineListener(int attempt) {
            mLineAttempt = attempt;
        }

        @Override
        public void onInterstitialLoaded() {
            if (mLineAttempt != mAttempt || mDestroyed) {
                return;
            }
            mAttempt++;
            mLoading = false;
            mReady = true;
            mWaterfall.onLoaded();
            mLine = mWaterfall.currentLine();
            if (mListener != null) {
                mListener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            if (mLineAttempt == mAttempt && !mDestroyed) {
                lineFailed(mLineAttempt, errorCode != null ? errorCode : MoPubErrorCode.UNSPECIFIED);
            } else if (mReady && !mDestroyed) {
                // a loaded ad that fails later (for example, it expired) is no longer ready
                mReady = false;
                if (mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
                }
            }
        }

        @Override
        public void onInterstitialShown() {
            if (mDestroyed) {
                return;
            }
            mReady = false;
            if (mLine != null) {
                mLine.onShown();
            }
            if (mListener != null) {
                mListener.onInterstitialShown(MoPubInterstitial.this);
            }
        }

        @Override
        public void onInterstitialClicked() {
            if (mDestroyed) {
                return;
            }
            if (mLine != null) {
                mLine.onClick();
            }
            if (mListener != null) {
                mListener.onInterstitialClicked(MoPubInterstitial.this);
            }
        }

        @Override
        public void onInterstitialImpression() {
            if (mLine != null && !mDestroyed) {
                mLine.onImpression();
            }
        }

        @Override
        public void onLeaveApplication() {
        }

        @Override
        public void onInterstitialDismissed() {
            if (mListener != null && !mDestroyed) {
                mListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        }
    }
}
