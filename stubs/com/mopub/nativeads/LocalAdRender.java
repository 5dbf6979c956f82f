// Stand-in for the MoPub fork's house-ad renderer (com.mopub.nativeads.LocalAdRender, not in the tree):
// renders the house ads that LocalNative makes, as static native ads.
package com.mopub.nativeads;

import com.mopub.common.Preconditions;

public class LocalAdRender extends MoPubStaticNativeAdRenderer {

    public LocalAdRender(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof LocalNative.LocalStaticNativeAd;
    }
}
