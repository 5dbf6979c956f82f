// Stand-in for the MoPub SDK's banner view (com.mopub:mopub-sdk 5.x, retired, with the members the
// fork the app used added: addExcludeClass, and the APS pre-bid of the ad SDK). MoPub's ad server is
// not rebuilt: the waterfall comes from com.mopub.network.AdServer (none by default, so a load ends
// in "no fill"); each line's custom event is created by its class name and loaded as MoPub does, the
// first banner view a line delivers is shown in this view, and when no line delivers the listener
// gets the last line's error (NO_FILL when no line was tried).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.adsdk.ads.aps.ApsRunnable;
import com.adsdk.aps.ApsConfigManager;
import com.adsdk.aps.ApsIdManager;
import com.adsdk.common.AdSdkManager;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Reflection;
import com.mopub.common.util.Views;
import com.mopub.network.AdServer;
import com.mopub.network.Waterfall;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MoPubView extends FrameLayout {
    /** Local extras naming the banner size in dp, as MoPub passes them to custom events. */
    public static final String AD_WIDTH = "com_mopub_ad_width";
    public static final String AD_HEIGHT = "com_mopub_ad_height";
    private static final long CUSTOM_EVENT_TIMEOUT_MILLIS = 10000;
    private static final long DEFAULT_APS_TIMEOUT_MILLIS = 1000;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private String mKeywords;
    private String mUserDataKeywords;
    private final Set<String> mExcludeClasses = new HashSet<>();
    private Map<String, Object> mLocalExtras = new HashMap<>();
    private BannerAdListener mBannerAdListener;

    private Waterfall mWaterfall;
    private CustomEventBanner mCustomEventBanner;
    private Waterfall.Line mLine;
    private MoPubErrorCode mLastError;
    /** Raised on each new load or line, so that callbacks of older ones are dropped. */
    private int mAttempt;
    private boolean mDestroyed;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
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
     * Custom event classes that this view does not load, whatever the waterfall says (the fork's
     * demand filter).
     */
    public void addExcludeClass(Set<String> classNames) {
        if (classNames != null) {
            mExcludeClasses.addAll(classNames);
        }
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        mLocalExtras = localExtras != null ? new HashMap<>(localExtras) : new HashMap<String, Object>();
    }

    /**
     * Not kept: no refresh interval ever comes without MoPub's ad server.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    /**
     * Runs the waterfall; when the ad SDK has an APS slot for this ad unit, an APS bid is asked first
     * and its keywords are added to the request.
     */
    public void loadAd() {
        if (mDestroyed) {
            return;
        }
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
                new ApsIdManager().requestBannerAD(new ApsRunnable() {
                    @Override
                    public void setKv(String amazonKv) {
                        addKeywords(amazonKv);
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

    private void addKeywords(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        mKeywords = TextUtils.isEmpty(mKeywords) ? keywords : mKeywords + "," + keywords;
    }

    private void startWaterfall() {
        invalidateCustomEvent();
        mLastError = null;
        mWaterfall = new Waterfall(mAdUnitId, "b", mExcludeClasses);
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
            mCustomEventBanner = Reflection.instantiateClassWithEmptyConstructor(
                    entry.customEventClassName, CustomEventBanner.class);
        } catch (Exception e) {
            MoPubLog.w("Couldn't create custom event " + entry.customEventClassName, e);
            lineFailed(attempt, MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        Map<String, Object> localExtras = new HashMap<>(mLocalExtras);
        localExtras.put(AD_WIDTH, entry.width);
        localExtras.put(AD_HEIGHT, entry.height);
        if (mKeywords != null) {
            localExtras.put("keywords", mKeywords);
        }
        if (mUserDataKeywords != null) {
            localExtras.put("user_data_keywords", mUserDataKeywords);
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
            mCustomEventBanner.loadBanner(getContext(), new LineListener(attempt), localExtras,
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
        if (mBannerAdListener != null) {
            mBannerAdListener.onBannerFailed(this, errorCode);
        }
    }

    private void invalidateCustomEvent() {
        if (mCustomEventBanner != null) {
            try {
                mCustomEventBanner.onInvalidate();
            } catch (Exception e) {
                MoPubLog.w("Custom event threw while invalidated", e);
            }
            mCustomEventBanner = null;
        }
    }

    public void destroy() {
        mDestroyed = true;
        mAttempt++;
        mHandler.removeCallbacksAndMessages(null);
        invalidateCustomEvent();
        removeAllViews();
    }

    private class LineListener implements CustomEventBanner.CustomEventBannerListener {
        private final int mLineAttempt;

        LineListener(int attempt) {
            mLineAttempt = attempt;
        }

        private boolean isCurrent() {
            return mLineAttempt == mAttempt && !mDestroyed;
        }

        @Override
        public void onBannerLoaded(View bannerView) {
            if (!isCurrent()) {
                return;
            }
            mAttempt++;
            mWaterfall.onLoaded();
            mLine = mWaterfall.currentLine();
            removeAllViews();
            Views.removeFromParent(bannerView);
            addView(bannerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (mLine != null) {
                mLine.onShown();
            }
            if (mBannerAdListener != null) {
                mBannerAdListener.onBannerLoaded(MoPubView.this);
            }
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            if (isCurrent()) {
                lineFailed(mLineAttempt, errorCode != null ? errorCode : MoPubErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onBannerImpression() {
            if (mLine != null && !mDestroyed) {
                mLine.onImpression();
            }
        }

        @Override
        public void onBannerClicked() {
            if (mDestroyed) {
                return;
            }
            if (mLine != null) {
                mLine.onClick();
            }
            if (mBannerAdListener != null) {
                mBannerAdListener.onBannerClicked(MoPubView.this);
            }
        }

        @Override
        public void onBannerExpanded() {
            if (mBannerAdListener != null && !mDestroyed) {
                mBannerAdListener.onBannerExpanded(MoPubView.this);
            }
        }

        @Override
        public void onBannerCollapsed() {
            if (mBannerAdListener != null && !mDestroyed) {
                mBannerAdListener.onBannerCollapsed(MoPubView.this);
            }
        }

        @Override
        public void onLeaveApplication() {
        }
    }
}
