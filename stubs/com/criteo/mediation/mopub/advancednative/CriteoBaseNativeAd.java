// Stand-in for the Criteo MoPub adapter (com.criteo.mediation.mopub:criteo-mopub-adapter 4.x), not
// rebuilt here: a Criteo native ad as MoPub holds it.
package com.criteo.mediation.mopub.advancednative;

import android.view.View;

import com.criteo.publisher.advancednative.CriteoNativeAd;
import com.mopub.nativeads.BaseNativeAd;

class CriteoBaseNativeAd extends BaseNativeAd {
    private final CriteoNativeAd nativeAd;

    CriteoBaseNativeAd(CriteoNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    CriteoNativeAd getNativeAd() {
        return nativeAd;
    }

    void onAdImpression() {
        notifyAdImpressed();
    }

    void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }
}
