// Stand-in for the MoPub fork's video banner renderer (com.mopub.nativeads.VideoAdRenderer, not in the
// tree): a video native ad in a layout that has no bound views besides its root; without a video
// player here, only the ad's texts and images that the binder names are shown.
package com.mopub.nativeads;

import com.mopub.common.Preconditions;

public class VideoAdRenderer extends MoPubStaticNativeAdRenderer {

    public VideoAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof VideoNativeAd;
    }
}
