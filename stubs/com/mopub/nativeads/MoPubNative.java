// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// loads native ads for one ad unit. MoPub's ad server is not rebuilt: the waterfall comes from
// com.mopub.network.AdServer (none by default, so a request ends in "no fill"); each line's custom
// event is created by its class name and loaded as MoPub does, skipping the classes named in the
// fork's "exclude_demand_class" local extra; a loaded ad gets the first registered renderer that
// supports it. When no line delivers, the listener gets the last line's error (NETWORK_NO_FILL when
// no line was tried). The fork adds onNativeContentLoad, heard just before onNativeLoad.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Reflection;
import com.mopub.network.AdServer;
import com.mopub.network.Waterfall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoPubNative {
    private static final long CUSTOM_EVENT_TIMEOUT_MILLIS = 10000;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);

        default void onNativeContentLoad() {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WeakReference<Context> mContext;
    private final String mAdUnitId;
    private MoPubNativeNetworkListener mMoPubNativeNetworkListener;
    private Map<String, Object> mLocalExtras = new HashMap<>();
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();

    private Waterfall mWaterfall;
    private CustomEventNative mCustomEventNative;
    private NativeErrorCode mLastError;
    private int mAttempt;
    private boolean mDestroyed;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener moPubNativeNetworkListener) {
        Preconditions.checkNotNull(context, "context may not be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId may not be null.");
        Preconditions.checkNotNull(moPubNativeNetworkListener, "MoPubNativeNetworkListener may not be null.");
        mContext = new WeakReference<>(context);
        mAdUnitId = adUnitId;
        mMoPubNativeNetworkListener = moPubNativeNetworkListener;
    }

    public void registerAdRenderer(MoPubAdRenderer moPubAdRenderer) {
        if (!Preconditions.NoThrow.checkNotNull(moPubAdRenderer, "Can't register a null adRenderer")) {
            return;
        }
        mRenderers.add(moPubAdRenderer);
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        mLocalExtras = localExtras != null ? new HashMap<>(localExtras) : new HashMap<String, Object>();
    }

    public void makeRequest() {
        makeRequest(null);
    }

    public void makeRequest(RequestParameters requestParameters) {
        makeRequest(requestParameters, null);
    }

    public void makeRequest(final RequestParameters requestParameters, Integer sequenceNumber) {
        if (mDestroyed) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                invalidateCustomEvent();
                mLastError = null;
                if (requestParameters != null && requestParameters.getKeywords() != null) {
                    mLocalExtras.put("keywords", requestParameters.getKeywords());
                }
                if (requestParameters != null && requestParameters.getUserDataKeywords() != null) {
                    mLocalExtras.put("user_data_keywords", requestParameters.getUserDataKeywords());
                }
                mWaterfall = new Waterfall(mAdUnitId, "n", excludedClasses());
                mAttempt++;
                loadNext();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Set<String> excludedClasses() {
        Object excluded = mLocalExtras.get("exclude_demand_class");
        return excluded instanceof Set ? (Set<String>) excluded : null;
    }

    private void loadNext() {
        Context context = mContext.get();
        if (context == null) {
            destroy();
            return;
        }
        AdServer.Entry entry = mWaterfall.next();
        if (entry == null) {
            mMoPubNativeNetworkListener.onNativeFail(mLastError != null ? mLastError : NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        final int attempt = mAttempt;
        try {
            mCustomEventNative = Reflection.instantiateClassWithEmptyConstructor(
                    entry.customEventClassName, CustomEventNative.class);
        } catch (Exception e) {
            MoPubLog.w("Couldn't create custom event " + entry.customEventClassName, e);
            lineFailed(attempt, NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attempt == mAttempt) {
                    lineFailed(attempt, NativeErrorCode.NETWORK_TIMEOUT);
                }
            }
        }, CUSTOM_EVENT_TIMEOUT_MILLIS);
        try {
            mCustomEventNative.loadNativeAd(context, new LineListener(attempt), new HashMap<>(mLocalExtras),
                    new HashMap<>(entry.serverExtras));
        } catch (Exception e) {
            MoPubLog.w("Custom event " + entry.customEventClassName + " threw while loading", e);
            lineFailed(attempt, NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private void lineFailed(int attempt, NativeErrorCode errorCode) {
        if (attempt != mAttempt || mDestroyed) {
            return;
        }
        mLastError = errorCode;
        mWaterfall.onFailed();
        invalidateCustomEvent();
        final int next = ++mAttempt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (next == mAttempt && !mDestroyed) {
                    loadNext();
                }
            }
        });
    }

    private MoPubAdRenderer rendererFor(BaseNativeAd nativeAd) {
        for (MoPubAdRenderer renderer : mRenderers) {
            if (renderer.supports(nativeAd)) {
                return renderer;
            }
        }
        return null;
    }

    private void invalidateCustomEvent() {
        mCustomEventNative = null;
    }

    public void destroy() {
        mDestroyed = true;
        mAttempt++;
        mHandler.removeCallbacksAndMessages(null);
        mContext.clear();
        invalidateCustomEvent();
    }

    private class LineListener implements CustomEventNative.CustomEventNativeListener {
        private final int mLineAttempt;

        LineListener(int attempt) {
            mLineAttempt = attempt;
        }

        @Override
        public void onNativeAdLoaded(BaseNativeAd nativeAd) {
            Context context = mContext.get();
            if (mLineAttempt != mAttempt || mDestroyed || context == null) {
                nativeAd.destroy();
                return;
            }
            MoPubAdRenderer renderer = rendererFor(nativeAd);
            if (renderer == null) {
                nativeAd.destroy();
                lineFailed(mLineAttempt, NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                return;
            }
            mAttempt++;
            mWaterfall.onLoaded();
            NativeAd ad = new NativeAd(context, renderer, mAdUnitId, nativeAd, mWaterfall.currentLine());
            mMoPubNativeNetworkListener.onNativeContentLoad();
            mMoPubNativeNetworkListener.onNativeLoad(ad);
        }

        @Override
        public void onNativeAdFailed(NativeErrorCode errorCode) {
            lineFailed(mLineAttempt, errorCode != null ? errorCode : NativeErrorCode.UNSPECIFIED);
        }
    }
}
