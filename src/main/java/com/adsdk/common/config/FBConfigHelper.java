package com.adsdk.common.config;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Remote Config as a config source. A value asked for is answered at once from what the
 * remote config holds (the cache), then once more as an update: right after the call when a fetch
 * has already succeeded, otherwise when the fetch under way (started if none is) has finished, with
 * the value after activation, or with onUpdateFailed when that fetch failed.
 */
class FBConfigHelper extends ConfigHelper {

    private final AdSdkFbRemoteConfig.FbConfigListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Keys waiting for the end of a fetch, with the type they were asked in. */
    private final Map<String, RequestType> mPendingSpecs = new HashMap<>();
    private boolean mFetchInFlight;
    /** Whether a fetch has succeeded since this helper was made. */
    private boolean mFetched;

    FBConfigHelper(AdSdkFbRemoteConfig.FbConfigListener listener) {
        mListener = listener;
        AdSdkFbRemoteConfig.getInstance().setListener(new AdSdkFbRemoteConfig.FbConfigListener() {
            @Override
            public void onPreLoad(String spec, Object object) {
                mListener.onPreLoad(spec, object);
            }

            @Override
            public void onUpdateFailed(String spec, AdSdkConfigErrorCode errorCode) {
                mFetchInFlight = false;
                mListener.onUpdateFailed(spec, errorCode);
                for (String pending : takePendingSpecs().keySet()) {
                    mListener.onUpdateFailed(pending, errorCode);
                }
            }

            @Override
            public void onUpdateSuccess(String spec, Object object) {
                mFetchInFlight = false;
                mFetched = true;
                mListener.onUpdateSuccess(spec, object);
                for (Map.Entry<String, RequestType> pending : takePendingSpecs().entrySet()) {
                    mListener.onUpdateSuccess(pending.getKey(), readValue(pending.getKey(), pending.getValue()));
                }
            }
        });
    }

    private synchronized Map<String, RequestType> takePendingSpecs() {
        Map<String, RequestType> specs = new HashMap<>(mPendingSpecs);
        mPendingSpecs.clear();
        return specs;
    }

    /**
     * Remote config answers every key (with its default when nothing was fetched for it).
     */
    @Override
    boolean isSupported(String spec) {
        return !TextUtils.isEmpty(spec);
    }

    /**
     * Returns the value held now. The update for the key follows after this call has returned: at
     * once when a fetch has already succeeded, else at the end of the fetch under way, which is
     * started when none is running.
     */
    @Override
    Object getValue(final String spec, final RequestType requestType) {
        if (mFetched) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onUpdateSuccess(spec, readValue(spec, requestType));
                }
            });
        } else {
            synchronized (this) {
                if (!mPendingSpecs.containsKey(spec)) {
                    mPendingSpecs.put(spec, requestType);
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mFetchInFlight && !mFetched) {
                        updateAllConfig();
                    }
                }
            });
        }
        return readValue(spec, requestType);
    }

    private Object readValue(String spec, RequestType requestType) {
        FirebaseRemoteConfig config = AdSdkFbRemoteConfig.getInstance().getRemoteConfigRef();
        switch (requestType) {
            case r_boolean:
                return config.getBoolean(spec);
            case r_byte:
                return config.getString(spec).getBytes(Charset.forName("UTF-8"));
            case r_double:
                return config.getDouble(spec);
            case r_long:
                return config.getLong(spec);
            case r_string:
            case r_object:
            default:
                return config.getString(spec);
        }
    }

    void updateAllConfig() {
        mFetchInFlight = true;
        AdSdkFbRemoteConfig.getInstance().fetchConfig();
    }
}
