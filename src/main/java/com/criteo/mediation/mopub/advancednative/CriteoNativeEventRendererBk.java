package com.criteo.mediation.mopub.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.criteo.publisher.advancednative.CriteoNativeAd;
import com.criteo.publisher.advancednative.CriteoNativeRenderer;
import com.criteo.publisher.advancednative.NativeInternalForMoPub;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;

/**
 * Implementation of MoPub's {@link MoPubAdRenderer} that uses Criteo's {@link
 * com.criteo.publisher.advancednative.CriteoNativeRenderer} in order to render native ads.
 * <p>
 * It renders {@link CriteoBaseNativeAd} instances.
 */
public class CriteoNativeEventRendererBk implements MoPubAdRenderer<CriteoBaseNativeAd> {

  private final CriteoNativeRenderer renderer;

  public CriteoNativeEventRendererBk(CriteoNativeRenderer renderer) {
    // The given renderer is decorated with the AdChoices overlay, and the result is used for
    // both creating and rendering.
    this.renderer = NativeInternalForMoPub.decorateWithAdChoice(renderer);
  }

  /**
   * @inheritDoc
   */
  @Override
  public View createAdView(Context context, ViewGroup parent) {
    return renderer.createNativeView(context, parent);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void renderAdView(View view, CriteoBaseNativeAd staticNativeAd) {
    CriteoNativeAd nativeAd = staticNativeAd.getNativeAd();
    // The renderer is set on the native ad before renderNativeView is called on it.
    NativeInternalForMoPub.setRenderer(nativeAd, renderer);

    nativeAd.renderNativeView(view);
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean supports(BaseNativeAd baseNativeAd) {
    // Only CriteoBaseNativeAd instances are claimed.
    return baseNativeAd instanceof CriteoBaseNativeAd;
  }

}
