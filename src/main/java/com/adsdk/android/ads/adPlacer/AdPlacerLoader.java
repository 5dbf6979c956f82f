/*
 * Keeps a queue of preloaded native ads for one placer, loading one at a time until cacheSize ads
 * are queued. loadAd starts a single request with this object as its listener. onAdLoaded moves
 * the finished helper into the queue and clears the loading flag. getNativeAd hands the oldest ad
 * to the caller. One lock object guards the queue, the loading flag and the in-flight helper.
 */
package com.adsdk.android.ads.adPlacer;

import android.content.Context;

import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;

import java.util.LinkedList;
import java.util.Queue;

public class AdPlacerLoader extends NativeAdListener {

  private final String mAdUnitId;
  private final int mPreloadAdCount;
  private final Context mContext;
  private final Object mObject = new Object();
  private final Queue<OxNativeAdHelper> mAdHelperLinkedList = new LinkedList<>();
  private ViewBinder mViewBinder;
  private OxNativeAdHelper mOxNativeAdHelper;
  private AdListener mAdListener;
  private boolean mIsLoading = false;
  private String mPlacement;

  public AdPlacerLoader(OxAdPlacerSettings adPlacerSettings, int cacheSize, Context context, AdListener listener) {
    mPreloadAdCount = cacheSize;
    mAdListener = listener;
    mAdUnitId = adPlacerSettings.getAdUnitId();
    mPlacement = adPlacerSettings.getPlacement();
    mContext = context;
  }

  public void setNativeAdViewBinder(final ViewBinder viewBinder) {
    mViewBinder = viewBinder;
  }

  public void destroy() {
    // Nulling the listener first stops any later load callbacks from reaching the caller during
    // teardown.
    mAdListener = null;
    clear();
    if (mOxNativeAdHelper != null) {
      mOxNativeAdHelper.destroyAd();
    }
  }

  public boolean hasAdLoaded() {
    synchronized (mObject) {
      return !mAdHelperLinkedList.isEmpty();
    }
  }

  public void loadAd() {
    synchronized (mObject) {
      // Example: with cacheSize 2 and two ads queued, this does nothing until getNativeAd takes
      // one.
      if (mIsLoading || mAdHelperLinkedList.size() >= mPreloadAdCount) {
        return;
      }
      mIsLoading = true;
      mOxNativeAdHelper = OxNativeAdHelper.createAd(mContext, mAdUnitId);
      mOxNativeAdHelper.setViewBinder(mViewBinder);
      mOxNativeAdHelper.setAdListener(this);
      mOxNativeAdHelper.loadAd(mPlacement);
    }
  }

  public OxNativeAdHelper getNativeAd() {
    synchronized (mObject) {
      // remove throws NoSuchElementException on an empty queue, so check hasAdLoaded first.
      return mAdHelperLinkedList.remove();
    }
  }

  public void destroy(OxNativeAdHelper helper) {
    helper.destroyAd();
  }

  public void clear() {
    synchronized (mObject) {
      for (OxNativeAdHelper helper : mAdHelperLinkedList) {
        destroy(helper);
      }
      mAdHelperLinkedList.clear();
    }
  }

  @Override
  public void onAdLoaded() {
    super.onAdLoaded();
    synchronized (mObject) {
      // The in-flight helper moves into the queue and is cleared, so the next loadAd can start a
      // fresh one.
      mAdHelperLinkedList.add(mOxNativeAdHelper);
      mOxNativeAdHelper = null;
      mIsLoading = false;
    }
    if (mAdListener != null) {
      mAdListener.onNativeAdLoaded();
    }
  }

  @Override
  public void onAdLoadFailed(String mediationPlatform, String reason) {
    super.onAdLoadFailed(mediationPlatform, reason);
    synchronized (mObject) {
      // The failed helper stays in mOxNativeAdHelper until the next loadAd replaces it or destroy
      // destroys it.
      mIsLoading = false;
    }
    if (mAdListener != null) {
      mAdListener.onNativeAdLoadFailed(reason);
    }
  }

  @Override
  public void onAdClicked() {
    super.onAdClicked();
    if (mAdListener != null) {
      mAdListener.onNativeAdClicked();
    }
  }

  public interface AdListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFailed(String reason);

    void onNativeAdClicked();
  }
}
