// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// a native ad's assets, rendered into a view by the renderer set on it. No bid server is reached,
// so the SDK never delivers one here.
package com.criteo.publisher.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CriteoNativeAd {
    private final String title;
    private final String description;
    private final String callToAction;
    private final CriteoMedia productMedia;
    private final CriteoMedia advertiserLogoMedia;
    private CriteoNativeRenderer renderer;

    public CriteoNativeAd(String title, String description, String callToAction,
                          CriteoMedia productMedia, CriteoMedia advertiserLogoMedia) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.productMedia = productMedia;
        this.advertiserLogoMedia = advertiserLogoMedia;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public CriteoMedia getProductMedia() {
        return productMedia;
    }

    public CriteoMedia getAdvertiserLogoMedia() {
        return advertiserLogoMedia;
    }

    void setRenderer(CriteoNativeRenderer renderer) {
        this.renderer = renderer;
    }

    public void renderNativeView(View nativeView) {
        renderer.renderNativeView(new RendererHelper(), nativeView, this);
    }
}
