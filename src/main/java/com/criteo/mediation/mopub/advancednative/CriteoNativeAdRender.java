/*
 * Renders a Criteo native ad into a layout described by a MoPub ViewBinder. createNativeView
 * inflates the binder's layout. renderNativeView fills the title, description and call-to-action
 * text views. For the main image and the icon image, it inserts a CriteoMediaView next to each
 * image view, hides the image, and has the RendererHelper load the product or advertiser logo
 * media into the new view.
 */
package com.criteo.mediation.mopub.advancednative;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.criteo.publisher.advancednative.CriteoMediaView;
import com.criteo.publisher.advancednative.CriteoNativeAd;
import com.criteo.publisher.advancednative.CriteoNativeRenderer;
import com.criteo.publisher.advancednative.RendererHelper;
import com.mopub.nativeads.ViewBinder;

/**
 * Concrete implementation of {@link CriteoNativeRenderer} that uses templates defined from users itself
 */
public class CriteoNativeAdRender implements CriteoNativeRenderer {
  /**
   * Supplies the layout id and all view ids; it is read afresh on every create and render call.
   */
  ViewBinder mViewBinder;

  CriteoNativeAdRender(ViewBinder viewBinder) {
    this.mViewBinder = viewBinder;
  }

  /**
   * A null child means the binder id matched no view, and that media is then skipped. Otherwise
   * the child must have layout params and a ViewGroup parent, because both are dereferenced below.
   */
  private static CriteoMediaView addMediaView(View existingChild) {
    if (existingChild == null) {
      return null;
    }

    Context context = existingChild.getContext();

    ViewGroup.LayoutParams existingLayoutParams = existingChild.getLayoutParams();
    // When the old params cannot be copied whole, only width and height carry over here. Margins
    // are copied below only when the old params hold them.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(existingLayoutParams.width, existingLayoutParams.height);

    // Only margin-aware params carry margins; for plain ViewGroup.LayoutParams the fallback keeps
    // just width and height.
    if (existingLayoutParams instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams existingMarginLayoutParams = (ViewGroup.MarginLayoutParams) existingLayoutParams;
      layoutParams.setMargins(
              existingMarginLayoutParams.leftMargin,
              existingMarginLayoutParams.topMargin,
              existingMarginLayoutParams.rightMargin,
              existingMarginLayoutParams.bottomMargin
      );
    }

    // The media view is built with the application context, not the context of the existing child.
    CriteoMediaView mediaView = new CriteoMediaView(context.getApplicationContext());
    ViewGroup parentView = (ViewGroup) existingChild.getParent();

    ViewGroup.LayoutParams copiedLayoutParams = copyLayoutParams(existingLayoutParams);
    // Index + 1 places the media view straight after the image, so it takes the image's place in
    // sibling order. The fallback FrameLayout params are used only when copying fails.
    parentView.addView(mediaView, parentView.indexOfChild(existingChild) + 1,
        copiedLayoutParams != null ? copiedLayoutParams : layoutParams);
    // Setting GONE instead of removing the image keeps it in the tree so the binder id still finds
    // it, while it no longer takes up space.
    existingChild.setVisibility(View.GONE);

    return mediaView;
  }

  /**
   * Copies the given params with the copy constructor of their own class, so parent specific
   * fields such as positioning rules are kept. Returns null when no such constructor is usable.
   */
  private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams source) {
    try {
      // getConstructor needs a public constructor whose single parameter is exactly the runtime
      // class of source. Any failure to find or call it ends in the catch and yields null.
      return source.getClass().getConstructor(source.getClass()).newInstance(source);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public View createNativeView(Context context, ViewGroup parent) {
    // With attachToRoot false, the inflated view gets layout params suited to parent but is not
    // added to it.
    return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void renderNativeView(RendererHelper renderHelper, View view, CriteoNativeAd nativeAd) {
    // Each text id must name a TextView inside view, since setText is called without a null check.
    TextView titleView = view.findViewById(mViewBinder.titleId);
    titleView.setText(nativeAd.getTitle());

    TextView descriptionView = view.findViewById(mViewBinder.textId);
    descriptionView.setText(nativeAd.getDescription());

    TextView callToActionView = view.findViewById(mViewBinder.callToActionId);
    callToActionView.setText(nativeAd.getCallToAction());

    // The cast requires a bound image id, when it matches a view, to name an ImageView or a
    // subclass of it.
    CriteoMediaView productMediaView = addMediaView((ImageView) view.findViewById(mViewBinder.mainImageId));
    if (productMediaView != null) {
      renderHelper.setMediaInView(nativeAd.getProductMedia(), productMediaView);
    }

    CriteoMediaView advertiserMediaView = addMediaView((ImageView) view.findViewById(mViewBinder.iconImageId));
    if (advertiserMediaView != null) {
      renderHelper.setMediaInView(nativeAd.getAdvertiserLogoMedia(), advertiserMediaView);
    }
  }
}
