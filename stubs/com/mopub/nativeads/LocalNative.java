// Stand-in for the MoPub fork's house-ad loader (com.mopub.nativeads.LocalNative, not in the tree):
// makes a native ad from the JSON body in its local extras ("com_mopub_native_json", in MoPub's own
// native ad format: title, text, mainimage, iconimage, ctatext, clk) instead of asking an ad server.
// A tap opens the "clk" link. With precacheImages, the images are downloaded before the ad is
// reported. Results reach the listener on the main thread.
package com.mopub.nativeads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mopub.common.logging.MoPubLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalNative {
    static final String JSON_BODY_KEY = "com_mopub_native_json";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mAdUnitId;
    private final LocalAdRender mRenderer;
    private final MoPubNative.MoPubNativeNetworkListener mListener;
    private final boolean mPrecacheImages;
    private Map<String, Object> mLocalExtras = new HashMap<>();
    private boolean mDestroyed;

    public LocalNative(Context context, String adUnitId, LocalAdRender renderer,
                       MoPubNative.MoPubNativeNetworkListener listener, boolean precacheImages) {
        mContext = context.getApplicationContext();
        mAdUnitId = adUnitId;
        mRenderer = renderer;
        mListener = listener;
        mPrecacheImages = precacheImages;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        mLocalExtras = localExtras != null ? new HashMap<>(localExtras) : new HashMap<String, Object>();
    }

    public void makeRequest() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    load();
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void load() {
        final LocalStaticNativeAd ad;
        try {
            Object body = mLocalExtras.get(JSON_BODY_KEY);
            JSONObject json = body instanceof JSONObject ? (JSONObject) body : new JSONObject(String.valueOf(body));
            ad = new LocalStaticNativeAd(json);
        } catch (JSONException e) {
            MoPubLog.w("House ad body is not valid JSON", e);
            mListener.onNativeFail(NativeErrorCode.INVALID_RESPONSE);
            return;
        }
        if (!mPrecacheImages) {
            deliver(ad);
            return;
        }
        List<String> urls = new ArrayList<>();
        if (ad.getMainImageUrl() != null) {
            urls.add(ad.getMainImageUrl());
        }
        if (ad.getIconImageUrl() != null) {
            urls.add(ad.getIconImageUrl());
        }
        NativeImageHelper.preCacheImages(mContext, urls, new NativeImageHelper.ImageListener() {
            @Override
            public void onImagesCached() {
                deliver(ad);
            }

            @Override
            public void onImagesFailedToCache(NativeErrorCode errorCode) {
                if (!mDestroyed) {
                    mListener.onNativeFail(errorCode);
                }
            }
        });
    }

    private void deliver(LocalStaticNativeAd ad) {
        if (mDestroyed) {
            return;
        }
        mListener.onNativeContentLoad();
        mListener.onNativeLoad(new NativeAd(mContext, mRenderer, mAdUnitId, ad));
    }

    /**
     * One house ad.
     */
    static class LocalStaticNativeAd extends StaticNativeAd {

        LocalStaticNativeAd(JSONObject json) throws JSONException {
            setTitle(json.optString("title", null));
            setText(json.optString("text", null));
            setMainImageUrl(json.optString("mainimage", null));
            setIconImageUrl(json.optString("iconimage", null));
            setCallToAction(json.optString("ctatext", null));
            setClickDestinationUrl(json.optString("clk", null));
            if (getTitle() == null && getClickDestinationUrl() == null) {
                throw new JSONException("House ad body has neither title nor click link");
            }
        }

        @Override
        public void handleClick(View view) {
            String url = getClickDestinationUrl();
            if (url == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MoPubLog.d("No activity to open " + url);
            }
        }
    }
}
