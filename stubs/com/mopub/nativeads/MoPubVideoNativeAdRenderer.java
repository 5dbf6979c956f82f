// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// renders a VideoNativeAd; without a video player here, its main image stands in for the video.
package com.mopub.nativeads;

import com.mopub.common.Preconditions;

public class MoPubVideoNativeAdRenderer extends MoPubStaticNativeAdRenderer {

    public MoPubVideoNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof VideoNativeAd;
    }
}
