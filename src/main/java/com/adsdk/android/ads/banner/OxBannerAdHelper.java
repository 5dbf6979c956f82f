/*
 * Shared base for banner helpers. createAd chooses the MAX or AdMob subclass from the SDK
 * manager's mediation platform, and subclasses report ad events through mInternalAdListener. That
 * listener updates mAdStatus, forwards each event to the optional BannerAdListener from
 * setAdListener, and tracks it with AdEventUtil under the "banner" type. Subclasses call the base
 * loadAdInternal, which stamps mRequestTimestamp for load durations, and the base showAd, which
 * records mShowPlacement for display and click events. Show-failure reports append mAdStatus and
 * the time since the previous failure.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.base.OxAdHelper;
import com.adsdk.android.ads.util.AdEventUtil;

/**
 * 本类是 Banner 广告请求和展示的帮助类
 */
public abstract class OxBannerAdHelper extends OxAdHelper implements IBannerAd {
    /**
     * Read by the subclasses when a load starts, so changing it affects only later loads.
     */
    protected boolean mAdaptive = true;
    private BannerAdListener mAdListener;
    /**
     * Created in the field initializer, so it exists before any subclass registers its ad
     * callbacks.
     */
    protected BannerAdInternalListener mInternalAdListener = new BannerAdInternalListener() {
        @Override
        public void onAdLoaded(String unitId, String placement, long duration, String size,
                               String mediation, String adSource, int waterFallSize, long latency, String creativeId, double value) {
            // The status strings set by these callbacks become the "Reason" text appended to later
            // show-failure reports.
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            // 日志上报广告请求成功事件
            AdEventUtil.trackAdLoadedEvent("banner", unitId, placement, duration, size,
                    mediation, adSource, waterFallSize, latency, creativeId, value);
        }

        @Override
        public void onAdLoadFailed(String unitId, String errorCode, String placement, long duration) {
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(unitId, errorCode);
            }
            // 日志上报广告请求失败事件
            AdEventUtil.trackAdLoadFailedEvent("banner", mAdUnitId, placement, errorCode, duration);
        }

        @Override
        public void onAdDisplayed(String unitId, String placement, String size, String mediation, String adSource, int waterFallSize,
                                  long latency, String creativeId, double value) {
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            // 日志上报广告展示事件
            AdEventUtil.trackAdImpressionEvent("banner", mAdUnitId, placement, size, mediation, adSource, waterFallSize, latency, creativeId, value);
        }

        @Override
        public void onAdDisplayFailed(String unitId, String placement, String size, String mediation,
                                      String adSource, String networkName, int latency, String msg, long duration) {
            // The client receives the unit id and placement only; the other details go solely to
            // tracking.
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(unitId, placement);
            }
            // 日志上报广告展示失败事件
            AdEventUtil.trackAdShowFailedEvent("banner", mAdUnitId, size, mediation,
                    adSource, networkName, latency, msg, placement, duration);
        }

        @Override
        public void onAdClicked(String unitId, String placement, String size, String mediation, String adSource, int waterFallSize,
                                String creativeId, double value) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            // 日志上报广告点击事件
            AdEventUtil.trackAdClickEvent("banner", mAdUnitId, placement, size, mediation, adSource, waterFallSize, creativeId, value);
        }

        @Override
        public void onAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(String unitId, String placement, String size, String mediation, String adSource, int waterFallSize,
                               long latency, String creativeId, double value, long duration) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }

            // 日志上报广告关闭事件
            AdEventUtil.trackAdCloseEvent("banner", mAdUnitId, placement, size, mediation, adSource, waterFallSize, latency, creativeId, value, duration);
        }

        @Override
        public void onAdExpanded() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }

        @Override
        public void onAdCollapsed() {
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }
    };

    public OxBannerAdHelper(Activity activity, String adUnit) {
        super(activity, adUnit);
    }

    /**
     * 是否使用Adaptive样式
     */
    public void setAdaptive(boolean adaptive) {
        this.mAdaptive = adaptive;
    }

    /**
     * 创建Banner广告实例
     *
     * @param activity 当前 Activity
     * @param adUnit   广告的广告位
     * @return 返回Banner广告实例
     */
    public static OxBannerAdHelper createAd(Activity activity, String adUnit) {
        // Reads the platform at creation time, so a helper keeps its subclass even if the platform
        // setting changes later.
        int currentMediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // 0 selects the Max mediation platform
        if (currentMediationPlatform == 0) {
            return new MaxBannerAdHelper(activity, adUnit);
        } else {
            // Every value other than 0 selects AdMob.
            return new AdmobBannerAdHelper(activity, adUnit);
        }
    }

    @Override
    public void onClientShowingLimitation(String placement) {
        // Passes its argument in the limitation position with a null placement.
        onClientShowingLimitation(null, placement);
    }

    @Override
    public void onClientShowingLimitation(String placement, String limitation) {
        // When not ready, appends the status and the gap since the previous failure. For example,
        // failures at 1000 ms and 4000 ms add ", Failed interval: 3000"; the gap is left out while
        // the previous timestamp is 0.
        String realLimitation = AdEventUtil.decorateLimitation(limitation, isReady());
        if (!isReady()) {
            realLimitation = realLimitation + ", Reason: " + mAdStatus;
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                realLimitation = realLimitation + ", Failed interval: " + (mShowFailedTimestamp - mLastShowFailedTimestamp);
            }
        }
        AdEventUtil.trackAdShowEvent("banner", mAdUnitId, placement, realLimitation);
    }

    @Override
    protected void clientInvokingShowAd(String placement, String limitation) {
        // Only the exact "Ad Not Ready" text gets a reason and interval, while null and the
        // null-view message are tracked unchanged. It shares the failure timestamps with
        // onClientShowingLimitation, so a gap can span both kinds of failure; for example: "Ad Not
        // Ready Reason: Ad is loading  interval: 2000".
        if ("Ad Not Ready".equals(limitation)) {
            limitation = limitation + " Reason: " + mAdStatus;
            mLastShowFailedTimestamp = mShowFailedTimestamp;
            mShowFailedTimestamp = System.currentTimeMillis();
            if (mLastShowFailedTimestamp != 0) {
                limitation = limitation + "  interval: " + (mShowFailedTimestamp - mLastShowFailedTimestamp);
            }
        }

        AdEventUtil.trackAdShowEvent("banner", mAdUnitId, placement, limitation);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Subclasses call this before building their view, so the status and timestamp are set
        // before any callback can read them.
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        AdEventUtil.trackAdRequestEvent("banner", mAdUnitId, placement);
    }

    @Override
    public void showAd(ViewGroup adContainer, String showPlacement) {
        // Stored before tracking, so later display and click callbacks report this placement.
        mShowPlacement = showPlacement;
        AdEventUtil.trackAdShowingEvent("banner", mAdUnitId, showPlacement);
    }

    public void setAdListener(BannerAdListener adListener) {
        this.mAdListener = adListener;
    }

    @Override
    public void destroyAd() {
        // Only the client listener is dropped; late callbacks still reach mInternalAdListener and
        // are tracked.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
