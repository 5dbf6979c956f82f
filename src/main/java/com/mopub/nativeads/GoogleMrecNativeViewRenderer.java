/*
 * Renders GoogleMrecNativeAd objects by placing the ad's PublisherAdView inside a wrapper
 * FrameLayout. createAdView inflates the binder layout inside a frame given id 2017112417, and
 * renderAdView swaps the ad view in only when it receives a frame with that id, so the two must be
 * used together. View holders are cached per rendered view in mViewHolderMap, so the binder lookup
 * runs once per view.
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

public class GoogleMrecNativeViewRenderer extends GoogleAdRenderer implements MoPubAdRenderer<GoogleMrecNative.GoogleMrecNativeAd> {
    LoadAdImageListener mOnLoadAdImageListener = null;

    public interface LoadAdImageListener {
        void onAdImageLoaded();

        void onAdImageFailedToLoad();
    }

    public GoogleMrecNativeViewRenderer(final ViewBinder viewBinder) {
        super(viewBinder);
    }

    private static void setViewVisibility(final GoogleNativeViewHolder nativeViewHolder,
                                          final int visibility) {

        if (nativeViewHolder.getMainView() != null) {
            nativeViewHolder.getMainView().setVisibility(visibility);
        }
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        // Inflated with attachToRoot false so that the new frame, not the parent, becomes its
        // parent.
        View v = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frameLayout.setId(2017112417);
        frameLayout.addView(v);

        return frameLayout;
    }

    @Override
    public void renderAdView(View view, GoogleMrecNative.GoogleMrecNativeAd nativeAd) {
        GoogleNativeViewHolder nativeViewHolder = mViewHolderMap.get(view);

        if (nativeViewHolder == null) {
            nativeViewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }

        if (view instanceof FrameLayout && view.getId() == 2017112417) {
            FrameLayout frameLayout = (FrameLayout) view;

            View mrecView = frameLayout.findViewById(2017112418); //Since this is being added every time within the flow, we should remove it first.

            // A view from a different ad left in a recycled frame is destroyed; the same ad
            // rendered again keeps its view.
            if (mrecView instanceof PublisherAdView && mrecView != nativeAd.getPublisherAdView()) {
                ((PublisherAdView) mrecView).destroy();
            }

            // This also removes the inflated binder layout, so after rendering the frame holds
            // only the ad view.
            frameLayout.removeAllViews();
            PublisherAdView publisherAdView = nativeAd.getPublisherAdView();

            publisherAdView.setId(2017112418);
            // An Android view can have only one parent, so the ad view is detached from any
            // earlier frame before being added here.
            Views.removeFromParent(publisherAdView);

            frameLayout.addView(publisherAdView, 0);
        }

        // Runs even when the frame id does not match, so the main view is shown whether or not the
        // ad view was inserted.
        setViewVisibility(nativeViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        // A null ad is rejected here; any other BaseNativeAd type simply returns false.
        Preconditions.checkNotNull(nativeAd);

        return nativeAd instanceof GoogleMrecNative.GoogleMrecNativeAd;
    }

    public void setOnLoadAdImageListener(LoadAdImageListener adImageListener) {
        this.mOnLoadAdImageListener = adImageListener;
    }

}
