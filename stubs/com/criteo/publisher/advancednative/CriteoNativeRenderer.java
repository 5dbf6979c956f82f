// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// makes and fills the view of a Criteo native ad.
package com.criteo.publisher.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface CriteoNativeRenderer {
    View createNativeView(Context context, ViewGroup parent);

    void renderNativeView(RendererHelper helper, View nativeView, CriteoNativeAd nativeAd);
}
