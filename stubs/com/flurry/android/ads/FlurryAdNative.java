// Stand-in for the Flurry ads SDK (com.flurry.android.ads, not served): a native ad of one ad
// space. Ads are plain here: fetchAd answers, on the main thread, with a FETCH error "no fill"
// (code 20), so the SDK's waterfall moves on.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FlurryAdNative {

    public static final int ERROR_NO_FILL = 20;

    private FlurryAdNativeListener listener;

    public FlurryAdNative(Context context, String adSpace) {
    }

    public void setTargeting(FlurryAdTargeting targeting) {
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, ERROR_NO_FILL);
                }
            }
        });
    }

    public boolean isExpired() {
        return false;
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }

    public void setTrackingView(View view) {
    }

    public void destroy() {
        listener = null;
    }
}
