/*
 * Keeps one lazily created manager per ad id for each of three ad kinds (banner, native,
 * interstitial) and routes load, fetch, listener removal and destroy calls to the right one by the
 * config's type. A manager exists only after loadAd runs for that id, so getAd and removeAd find
 * nothing before that. destroyAd drops the manager, and the next load builds a fresh one. The
 * singleton holds the app context weakly, and loading is skipped once that context is gone.
 */
package com.ixbenex.ads;

import android.content.Context;

import com.mopub.nativeads.LocalAdRender;
import com.mopub.nativeads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 *
 * 广告接口的统一管理
 *
 */

public class AdManager {
    private final static String TAG = "AdManager";
    /**
     * Created by the first getInstance call that finds an app context, and stays null until then.
     */
    private static AdManager mInstance;

    /**
     * One manager per ad id. Keys are ad-id strings held weakly, so the map alone does not keep an
     * entry's key reachable.
     */
    private WeakHashMap<String, NativeAdManager> mNativeMap = new WeakHashMap<>();
    private WeakHashMap<String, BannerAdManager> mBannerMap = new WeakHashMap<>();
    private WeakHashMap<String, InterstitialAdManager> mInterstitialMap = new WeakHashMap<>();

    /**
     * Held weakly. Each load method returns early, creating and loading nothing, once the context
     * has been collected.
     */
    private WeakReference<Context> mContext;

    private AdManager(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Returns null while MavlAdManager reports no app context. Once created, the instance is
     * reused and its context is never replaced.
     */
    public static AdManager getInstance() {
        MavlAdManager manager = MavlAdManager.getInstance();
        if (mInstance == null) {
            Context context = manager.getAppContext();
            if (context != null) mInstance = new AdManager(context);
        }
        return mInstance;
    }

    //确认广告所处状态 加载或重新加载
    void loadAd(AdConfig.AdItemConfig config) {
        // A null config is ignored, and unknown types fall through to default and load nothing.
        if (config == null) return;
        switch (config.getType()) {
            case BANNER:
                loadBanner(config);
                break;
            case NATIVE:
                loadNative(config);
                break;
            case INTERSTITIAL:
                loadInterstitial(config);
                break;
            default:
                break;
        }
    }

    /**
     * Banners never need a preload. Native and interstitial ads do when no manager exists yet for
     * the id or the existing one reports room in its cache. For example, an interstitial with
     * cache limit 1 that already holds one ad gives false. A null config or any other type also
     * gives false.
     */
    public boolean needLoadCacheAd(AdConfig.AdItemConfig config) {
        if (config != null) switch (config.getType()) {
            case BANNER:
                return false;
            case NATIVE:
                NativeAdManager manager = mNativeMap.get(config.getAdId());
                return manager == null || manager.needCacheMore();
            case INTERSTITIAL:
                InterstitialAdManager manager1 = mInterstitialMap.get(config.getAdId());
                return  manager1 == null || manager1.needCacheMore();
        }
        return false;
    }

    private void loadBanner(AdConfig.AdItemConfig config) {
        Context context = mContext.get();
        if (context == null) return;

        if (config != null) {
            BannerAdManager manager = mBannerMap.get(config.getAdId());
            // Settings from the config are read only here at creation. A later config with the
            // same id but other extras does not change the existing manager.
            if (manager == null) {
                //lazy load
                manager = new BannerAdManager(context, config.getAdId(), config.getExtras());
                mBannerMap.put(config.getAdId(), manager);
            }
            // Loads into the one MoPubView this id owns, so repeated calls reload that same view
            // rather than adding banners.
            manager.loadAd();
        }
    }
    private void loadNative(AdConfig.AdItemConfig config) {
        Context context = mContext.get();
        if (context == null) return;
        if (config != null) {
            NativeAdManager manager = mNativeMap.get(config.getAdId());
            // Cache limit, view binder and extras are taken only when the manager is first built
            // for this id.
            if (manager == null) {
                //lazy load
                manager = new NativeAdManager(context, config.getAdId(), config.getCacheLimit(),
                        config.getAdViewBinder(), config.getExtras());
                mNativeMap.put(config.getAdId(), manager);
            }
            manager.loadAd();
        }
    }
    private void loadInterstitial(AdConfig.AdItemConfig config) {
        Context context = mContext.get();
        if (context == null) return;
        if (config != null) {
            InterstitialAdManager manager = mInterstitialMap.get(config.getAdId());
            if (manager == null) {
                //lazy load
                manager = new InterstitialAdManager(context, config.getAdId(), config.getCacheLimit(),
                                config.getExtras());
                mInterstitialMap.put(config.getAdId(), manager);
            }
            // For interstitials, a new request starts only while the cache is below its limit and
            // no request is already running.
            manager.loadAd();
        }
    }

    //关闭广告
    void destroyAd(AdConfig.AdItemConfig... configArr) {
        // Each config is handled on its own, and ids that have no manager are skipped.
        for (AdConfig.AdItemConfig config : configArr) {
            switch (config.getType()) {
                case BANNER:
                    BannerAdManager bManager = mBannerMap.get(config.getAdId());
                    if (bManager != null) {
                        // The listener is cleared before destroying so the caller is not called
                        // during or after teardown. The entry is removed so the next loadAd for
                        // this id builds a new manager.
                        bManager.setAdListener(null);
                        bManager.destroyAd();
                        mBannerMap.remove(config.getAdId());
                    }
                    break;
                case NATIVE:
                    NativeAdManager nManager = mNativeMap.get(config.getAdId());
                    if (nManager != null) {
                        nManager.setAdListener(null);
                        nManager.destroyNativeAd();
                        mNativeMap.remove(config.getAdId());
                    }
                    break;
                case INTERSTITIAL:
                    InterstitialAdManager iManager = mInterstitialMap.get(config.getAdId());
                    if (iManager != null) {
                        iManager.setAdListener(null);
                        iManager.destroyAd();
                        mInterstitialMap.remove(config.getAdId());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //获取广告
    Object getAd(AdConfig.AdItemConfig config, AdListener adListener) {
        // The caller's listener is attached before fetching, so it also receives events from any
        // refill the fetch itself starts.
        if (config == null) return null;

        switch (config.getType()) {
            case BANNER:
                BannerAdManager bManager = mBannerMap.get(config.getAdId());
                if (bManager != null) {
                    bManager.setAdListener(adListener);
                    // Returns the same MoPubView on every call, not a new ad each time.
                    return bManager.getAd();
                }
                break;
            case NATIVE:
                NativeAdManager nManager = mNativeMap.get(config.getAdId());
                if (nManager != null) {
                    nManager.setAdListener(adListener);
                    // Native and interstitial ads are taken out of their cache, so each call hands
                    // out a different ad, or null once the cache is empty.
                    return nManager.dequeueAd();
                }
                break;
            case INTERSTITIAL:
                InterstitialAdManager iManager = mInterstitialMap.get(config.getAdId());
                if (iManager != null) {
                    iManager.setAdListener(adListener);
                    // The interstitial dequeue also posts a cache refill when no request or retry
                    // is pending and the limit is not 0. Expired entries are destroyed as they are
                    // skipped.
                    return iManager.dequeueAd();
                }
                break;
            default:
                break;
        }
        // Reached when the id was never loaded, has been destroyed, or the type is unknown.
        return null;
    }

    //解除广告监听
    public void removeAd(AdConfig.AdItemConfig config) {
        // Only detaches the listener. Unlike destroyAd, the manager and its cached ads stay in
        // place.
        if (config == null) return;
        switch (config.getType()) {
            case BANNER:
                removeBannerAd(config);
                break;
            case NATIVE:
                removeNativeAd(config);
                break;
            case INTERSTITIAL:
                removeInterstitialAd(config);
                break;
            default:
                break;
        }
    }

    private void removeBannerAd(AdConfig.AdItemConfig config) {
        if (config == null) return;

        BannerAdManager bManager = mBannerMap.get(config.getAdId());
        if (bManager != null) {
            bManager.setAdListener(null);
        }
    }

    private void removeNativeAd(AdConfig.AdItemConfig config) {
        if (config == null) return;

        NativeAdManager nManager = mNativeMap.get(config.getAdId());
        if (nManager != null) {
            nManager.setAdListener(null);
        }
    }

    private void removeInterstitialAd(AdConfig.AdItemConfig config) {
        if (config == null) return;

        InterstitialAdManager iManager = mInterstitialMap.get(config.getAdId());
        if (iManager != null) {
            iManager.setAdListener(null);
        }
    }

    /**
     * @return true if the ad is rendered by a LocalAdRender.
     */
    public static boolean needRefreshLocalAd(NativeAd nativeAd) {
        // Static and independent of the singleton, so it works even while getInstance would return
        // null.
        return nativeAd.getMoPubAdRenderer() instanceof LocalAdRender;
    }

}
