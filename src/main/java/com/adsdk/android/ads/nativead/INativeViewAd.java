/*
 * Adds a way to supply the ViewBinder that maps layout ids.
 */
package com.adsdk.android.ads.nativead;

import com.adsdk.android.ads.base.IViewAd;

public interface INativeViewAd extends IViewAd {

    void setViewBinder(ViewBinder viewBinder);
}
