// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, DTB 8.x), not rebuilt here:
// the answer to a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
