/*
 * Routes ad requests by AdType to per-ad-id native, banner or interstitial managers, which it
 * creates on first load and keeps in three maps keyed by ad id. loadAd creates or reuses a manager
 * and starts a load; getAd hands out the manager's next ad and can swap its listener. removeAd
 * only detaches listeners, while destroyAd also destroys the manager and drops its map entry. One
 * instance is created once AdSdkAdManager holds a live context, and that instance keeps only a
 * weak reference to it.
 */
package com.adsdk.ads;

import android.content.Context;

import com.mopub.nativeads.LocalAdRender;
import com.mopub.nativeads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class AdManager {

    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds, which AD_EXPIRATION_DELAY reuses as one hour.
     */
    public static final int ONE_HOURS_MILLIS = 60 * 60 * 1000;
    public static final int AD_EXPIRATION_DELAY = ONE_HOURS_MILLIS;
    private static final String TAG = "AdManager";
    private static AdManager mInstance;
    private WeakReference<Context> mContext;
    /**
     * Keys are held weakly, so an entry can be dropped once no other strong reference to its ad-id
     * string remains; lookups then find no manager and a later load builds a new one.
     */
    private WeakHashMap<String, NativeAdManager> mNativeMap = new WeakHashMap<>();
    private WeakHashMap<String, BannerAdManager> mBannerMap = new WeakHashMap<>();
    private WeakHashMap<String, InterstitialAdManager> mInterstitialMap = new WeakHashMap<>();

    private AdManager(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Returns null until AdSdkAdManager holds a live app context, so AdSdkAdManager.init must run
     * before any ad call; once created, the instance is never replaced even if its context is
     * later collected.
     */
    public static AdManager getInstance() {
        AdSdkAdManager adSdkAdManager = AdSdkAdManager.getInstance();
        if (mInstance == null) {
            Context appContext = adSdkAdManager.getAppContext();
            if (appContext != null) {
                mInstance = new AdManager(appContext);
            }
        }
        return mInstance;
    }

    private void loadBanner(AdConfig.AdItemConfig itemConfig) {
        // Once the stored context has been collected, loads return without doing anything.
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        if (itemConfig != null) {
            BannerAdManager adManager = mBannerMap.get(itemConfig.getAdId());
            if (adManager == null) {
                // Only the first load for an id passes construction arguments; later loads for the
                // same id refresh extras only.
                adManager = new BannerAdManager(context, itemConfig.getAdId(), itemConfig.getExtras());
                mBannerMap.put(itemConfig.getAdId(), adManager);
            }
            adManager.updateExtras(itemConfig.getExtras());
            adManager.loadAd();
        }
    }

    private void loadInterstitial(AdConfig.AdItemConfig itemConfig) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        if (itemConfig != null) {
            InterstitialAdManager adManager = mInterstitialMap.get(itemConfig.getAdId());
            if (adManager == null) {
                // The cache limit is fixed at creation: if id "x" first loads with limit 2 and
                // later with 5, the manager built with 2 is reused and 5 is never passed.
                adManager = new InterstitialAdManager(context, itemConfig.getAdId(),
                        itemConfig.getCacheLimit(), itemConfig.getExtras());
                mInterstitialMap.put(itemConfig.getAdId(), adManager);
            }
            adManager.updateExtras(itemConfig.getExtras());
            adManager.loadAd();
        }
    }

    private void loadNative(AdConfig.AdItemConfig itemConfig) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        if (itemConfig != null) {
            NativeAdManager adManager = mNativeMap.get(itemConfig.getAdId());
            if (adManager == null) {
                // Likewise, the view binder and cache limit come only from the first config seen
                // for this id.
                adManager = new NativeAdManager(context, itemConfig.getAdId(),
                        itemConfig.getCacheLimit(), itemConfig.getAdViewBinder(), itemConfig.getExtras());
                mNativeMap.put(itemConfig.getAdId(), adManager);
            }
            adManager.updateExtras(itemConfig.getExtras());
            adManager.loadAd();
        }

    }

    public static boolean needRefreshLocalAd(NativeAd nativeAd) {
        // True only when the ad's renderer is a LocalAdRender instance; false for any other
        // renderer or a null one.
        return nativeAd.getMoPubAdRenderer() instanceof LocalAdRender;
    }

    public static boolean refreshAfterClick(NativeAd nativeAd) {
        return true;
    }

    /**
     * Detaches the listener but keeps the manager and its cached ads, unlike destroyAd.
     */
    private void removeBannerAd(AdConfig.AdItemConfig itemConfig) {
        if (itemConfig != null) {
            BannerAdManager adManager = mBannerMap.get(itemConfig.getAdId());
            if (adManager != null) {
                adManager.setAdListener(null);
            }
        }
    }


    private void removeInterstitialAd(AdConfig.AdItemConfig itemConfig) {
        if (itemConfig != null) {
            InterstitialAdManager adManager = mInterstitialMap.get(itemConfig.getAdId());
            if (adManager != null) {
                adManager.setAdListener(null);
            }
        }
    }

    private void removeNativeAd(AdConfig.AdItemConfig itemConfig) {
        if (itemConfig != null) {
            NativeAdManager adManager = mNativeMap.get(itemConfig.getAdId());
            if (adManager != null) {
                adManager.setAdListener(null);
            }
        }
    }

    /**
     * For each item that has a manager, clears its listener before destroying it and removing its
     * map entry, so a later loadAd for that id builds a fresh manager; items without a manager are
     * skipped.
     */
    void destroyAd(AdConfig.AdItemConfig... items) {
        for (AdConfig.AdItemConfig itemConfig : items) {
            // Assigned only on paths that reach a break, which is why every other path, including
            // default, must continue before the removal below.
            WeakHashMap map;
            switch (itemConfig.getType()) {
                case NATIVE:
                    NativeAdManager adManager = mNativeMap.get(itemConfig.getAdId());
                    if (adManager != null) {
                        adManager.setAdListener(null);
                        adManager.destroyNativeAd();
                        map = mNativeMap;
                    } else {
                        continue;
                    }
                    break;
                case BANNER:
                    BannerAdManager manager = mBannerMap.get(itemConfig.getAdId());
                    if (manager != null) {
                        manager.setAdListener(null);
                        manager.destroyAd();
                        map = mBannerMap;
                    } else {
                        continue;
                    }
                    break;
                case INTERSTITIAL:
                    InterstitialAdManager interstitialAdManager = mInterstitialMap.get(itemConfig.getAdId());
                    if (interstitialAdManager != null) {
                        interstitialAdManager.setAdListener(null);
                        interstitialAdManager.destroyAd();
                        map = mInterstitialMap;
                    } else {
                        continue;
                    }
                    break;
                default:
                    continue;
            }
            map.remove(itemConfig.getAdId());
        }
    }

    /**
     * Returns null for a null item or when loadAd has never created a manager for this id. A null
     * listener leaves the manager's current listener in place, while a non-null one replaces it
     * before the ad is taken.
     */
    Object getAd(AdConfig.AdItemConfig item, AdListener adListener) {
        if (item != null) {
            switch (item.getType()) {
                case NATIVE:
                    NativeAdManager nativeAdManager = mNativeMap.get(item.getAdId());
                    if (nativeAdManager != null) {
                        if (adListener != null) {
                            nativeAdManager.setAdListener(adListener);
                        }
                        // Native ads are dequeued, as are interstitials below, while banners use
                        // getAd.
                        return nativeAdManager.dequeueAd();
                    }
                    break;
                case BANNER:
                    BannerAdManager bannerAdManager = mBannerMap.get(item.getAdId());
                    if (bannerAdManager != null) {
                        if (adListener != null) {
                            bannerAdManager.setAdListener(adListener);
                        }
                        return bannerAdManager.getAd();
                    }
                    break;
                case INTERSTITIAL:
                    InterstitialAdManager interstitialAdManager = mInterstitialMap.get(item.getAdId());
                    if (interstitialAdManager != null) {
                        if (adListener != null) {
                            interstitialAdManager.setAdListener(adListener);
                        }
                        return interstitialAdManager.dequeueAd();
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * A null config is ignored; the type decides which per-id map the manager lives in.
     */
    void loadAd(AdConfig.AdItemConfig itemConfig) {
        if (itemConfig == null) {
            return;
        }
        switch (itemConfig.getType()) {
            case NATIVE:
                loadNative(itemConfig);
                break;
            case BANNER:
                loadBanner(itemConfig);
                break;
            case INTERSTITIAL:
                loadInterstitial(itemConfig);
                break;
        }
    }

    /**
     * Banners always yield false. For native and interstitial items the answer is true when no
     * manager exists yet for the id or the manager reports needCacheMore; for example, a
     * never-loaded native id gives true.
     */
    public boolean needLoadCacheAd(AdConfig.AdItemConfig item) {
        boolean need = false;
        if (item != null) {
            switch (item.getType()) {
                case NATIVE:
                    NativeAdManager nativeAdManager = mNativeMap.get(item.getAdId());
                    if (nativeAdManager == null || nativeAdManager.needCacheMore()) {
                        need = true;
                    }
                    break;
                case INTERSTITIAL:
                    InterstitialAdManager managerInterstitial = mInterstitialMap.get(item.getAdId());
                    if (managerInterstitial == null || managerInterstitial.needCacheMore()) {
                        need = true;
                    }
                    break;
            }
        }
        return need;
    }

    /**
     * Dispatches by type to the remove helpers; a null item or an id with no manager changes
     * nothing.
     */
    public void removeAd(AdConfig.AdItemConfig item) {

        if (item != null) {
            switch (item.getType()) {
                case NATIVE:
                    removeNativeAd(item);
                    break;
                case BANNER:
                    removeBannerAd(item);
                    break;
                case INTERSTITIAL:
                    removeInterstitialAd(item);
                    break;
            }
        }
    }
}
