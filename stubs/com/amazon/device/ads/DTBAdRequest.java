// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, DTB 8.x), not rebuilt here:
// a bid request. There is no bid server here: a request answers NO_FILL on the main thread (or
// REQUEST_ERROR without sizes or a registered app key); stop() drops an answer not given yet.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<DTBAdSize> mSizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        mSizes.clear();
        mSizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        final AdError error;
        if (!AdRegistration.isInitialized()) {
            error = new AdError(AdError.ErrorCode.REQUEST_ERROR, "APS is not registered with an app key");
        } else if (mSizes.isEmpty()) {
            error = new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad size set");
        } else {
            error = new AdError(AdError.ErrorCode.NO_FILL, "No bid");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
