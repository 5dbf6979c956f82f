// Stand-in for the Criteo MoPub adapter (com.criteo.mediation.mopub:criteo-mopub-adapter 4.x), not
// rebuilt here: its bridge to the SDK's package-private native ad parts. The AdChoices overlay
// needs Criteo's privacy data, which never comes here, so the decorated renderer renders as the
// given one does.
package com.criteo.publisher.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeInternalForMoPub {

    public static CriteoNativeRenderer decorateWithAdChoice(final CriteoNativeRenderer delegate) {
        return new CriteoNativeRenderer() {
            @Override
            public View createNativeView(Context context, ViewGroup parent) {
                return delegate.createNativeView(context, parent);
            }

            @Override
            public void renderNativeView(RendererHelper helper, View nativeView, CriteoNativeAd nativeAd) {
                delegate.renderNativeView(helper, nativeView, nativeAd);
            }
        };
    }

    public static void setRenderer(CriteoNativeAd nativeAd, CriteoNativeRenderer renderer) {
        nativeAd.setRenderer(renderer);
    }
}
