/*
 * Renders a GooglePubViewAd by placing the ad's own PublisherAdView inside a wrapping FrameLayout.
 * createAdView builds that frame around the binder's inflated layout. renderAdView caches a view
 * holder per view and, when it gets that frame, destroys any publisher view left by another ad. It
 * then empties the frame and inserts this ad's view. supports accepts only GooglePubViewAd.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.common.Preconditions;
import com.mopub.common.util.Views;

/**
 * 用于 Google pubView 渲染
 */
public class GooglePublisherViewRenderer extends GoogleAdRenderer implements MoPubAdRenderer<GoogleNative.GooglePubViewAd> {

    LoadAdImageListener mOnLoadAdImageListener = null;

    public interface LoadAdImageListener {
        void onAdImageLoaded();
        void onAdImageFailedToLoad();
    }

    public GooglePublisherViewRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        FrameLayout layout = new FrameLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);

        // renderAdView swaps in the publisher view only for a FrameLayout carrying this id.
        layout.setId(ID_WRAPPING_FRAME);

        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = inflater.inflate(mViewBinder.layoutId, parent, false);
        layout.addView(adView);

        return layout;
    }

    @Override
    public void renderAdView(final View view, final GoogleNative.GooglePubViewAd googleNativeAd) {

        // Holders are cached per view, so rendering the same view again reuses its bindings.
        GoogleNativeViewHolder viewHolder = mViewHolderMap.get(view);
        if (viewHolder == null) {
            viewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, viewHolder);
        }

        if (view instanceof FrameLayout && view.getId() == ID_WRAPPING_FRAME) {
            FrameLayout layout = (FrameLayout) view;

            // 释放旧的
            final View childAdContainer = layout.findViewById(ID_GOOGLE_NATIVE_VIEW);
            // The publisher view of another ad that was shown before gets its teardown call
            // before it is removed; this ad's own view is only moved back in.
            if (childAdContainer instanceof PublisherAdView
                    && childAdContainer != googleNativeAd.getPublisherAdView()) {
                ((PublisherAdView) childAdContainer).destroy();
            }
            // Removes every child, including the inflated binder layout, so afterwards the frame
            // holds only the publisher view.
            layout.removeAllViews();

            PublisherAdView publisherAdView = googleNativeAd.getPublisherAdView();
            // Gives the view the id that the next render of this frame looks up to find and
            // release it.
            publisherAdView.setId(ID_GOOGLE_NATIVE_VIEW);
            // A view may have only one parent, and addView throws IllegalStateException otherwise,
            // so the view is detached from any earlier frame first.
            Views.removeFromParent(publisherAdView);

            layout.addView(publisherAdView,0);
        }

        setViewVisibility(viewHolder, View.VISIBLE);
    }

    /**
     * Set VISIBLE or GONE to a NativeViewHolder's mainView, but not the whole container of the AdView
     */
    private static void setViewVisibility(final GoogleNativeViewHolder viewHolder,
                                          final int visibility) {
        // A holder without a main view is left unchanged.
        if (viewHolder.getMainView() != null) {
            viewHolder.getMainView().setVisibility(visibility);
        }
    }

    public void setOnLoadAdImageListener(LoadAdImageListener listener) {
        mOnLoadAdImageListener = listener;
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        // Rejects null through Preconditions.checkNotNull before the type test.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof GoogleNative.GooglePubViewAd;
    }
}
