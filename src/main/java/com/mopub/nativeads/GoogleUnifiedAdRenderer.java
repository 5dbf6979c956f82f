/*
 * Renders a unified Google native ad into a view built from a ViewBinder layout. createAdView
 * wraps the inflated layout in a FrameLayout. renderAdView then looks up or creates a cached view
 * holder for that view and swaps in a fresh UnifiedNativeAdView. It fills text, images, privacy
 * icon and rating through update, then registers the holder's subviews as the ad view's asset
 * views. The outcome of the main image load goes to an optional listener set with
 * setOnLoadAdImageListener.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.Preconditions;

public class GoogleUnifiedAdRenderer extends GoogleAdRenderer implements MoPubAdRenderer<GoogleNative.GoogleUnityNativeAd> {

    /**
     * Callback for the outcome of the main image load started in update; icon image loads never
     * reach it.
     */
    public interface LoadAdImageListener {
        void onAdImageLoaded();

        void onAdImageFailedToLoad();
    }

    /**
     * Read when each main image load finishes, not when it starts, so a listener set or cleared
     * after rendering still governs loads in flight; null means results are dropped.
     */
    LoadAdImageListener mOnLoadAdImageListener = null;

    public GoogleUnifiedAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public View createAdView(Context context, ViewGroup viewGroup) {
        // Inflated with attachToRoot false so the parent only supplies layout params; callers
        // receive the wrapper, not the inflated layout, and later pass it to renderAdView.
        final View layout =
                LayoutInflater.from(context).inflate(mViewBinder.layoutId, viewGroup, false);
        FrameLayout adFrame = new FrameLayout(context);
        adFrame.setId(2017112417);
        adFrame.addView(layout);
        return adFrame;
    }

    @Override
    public void renderAdView(View view, final GoogleNative.GoogleUnityNativeAd ad) {
        // Holders are cached per view, so a view rendered again reuses its holder and skips
        // another fromViewBinder lookup.
        GoogleNativeViewHolder googleNativeViewHolder = mViewHolderMap.get(view);
        if (null == googleNativeViewHolder) {
            googleNativeViewHolder = GoogleNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, googleNativeViewHolder);
        }

        // The holder cache above means one view can be rendered more than once, so whatever an
        // earlier render left is cleared before a new UnifiedNativeAdView is inserted.
        removeGoogleAdView(view, true);
        UnifiedNativeAdView googleAdView = new UnifiedNativeAdView(view.getContext());
        insertGoogleAdView(googleAdView, view);

        // update fills the holder's views with this ad's content; the registration calls that
        // follow hand those same views to the UnifiedNativeAdView.
        update(googleNativeViewHolder, ad);

        NativeRendererHelper.updateExtras(googleNativeViewHolder.getMainView(),
                mViewBinder.extras, ad.getExtras());

        googleAdView.setHeadlineView(googleNativeViewHolder.getTitleView());

        googleAdView.setImageView(googleNativeViewHolder.getMainImageView());

        googleAdView.setBodyView(googleNativeViewHolder.getTextView());

        // The CTA slot prefers the holder's action view; only when that is null does the
        // call-to-action text view, already filled by update, become the registered CTA.
        View ctaView = googleNativeViewHolder.getActionView();
        if (ctaView == null) {
            ctaView = googleNativeViewHolder.getCallToActionView();
        }

        googleAdView.setCallToActionView(ctaView);

        googleAdView.setIconView(googleNativeViewHolder.getIconImageView());

        googleAdView.setStarRatingView(googleNativeViewHolder.getRatingBar());

        googleAdView.setStoreView(googleNativeViewHolder.getSocialContext());

        ImageView mainImageView = googleNativeViewHolder.getMainImageView();
        MediaView mainMediaView = googleNativeViewHolder.getMediaView();

        // The media view replaces the main image only when the layout has both; with only an image
        // view, the view given to setImageView stays the main asset.
        if (mainImageView != null && mainMediaView != null) {
            googleAdView.setMediaView(mainMediaView);
            mainMediaView.setVisibility(View.VISIBLE);
            mainImageView.setVisibility(View.GONE);
        }

        // The main view is made visible only after content and asset views are all set.
        setViewVisibility(googleNativeViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        // A null ad is rejected by the precondition check instead of yielding false.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof GoogleNative.GoogleUnityNativeAd;
    }

    private static void setViewVisibility(final GoogleNativeViewHolder googleNativeViewHolder,
            final int visibility) {
        if (googleNativeViewHolder.getMainView() != null) {
            googleNativeViewHolder.getMainView().setVisibility(visibility);
        }
    }

    private void update(GoogleNativeViewHolder googleNativeViewHolder, final GoogleNative.GoogleUnityNativeAd ad) {
        final ImageView mainImageView = googleNativeViewHolder.getMainImageView();

        NativeRendererHelper.addTextView(googleNativeViewHolder.getTitleView(), ad.getTitle());
        NativeRendererHelper.addTextView(googleNativeViewHolder.getTextView(), ad.getText());
        NativeRendererHelper.addTextView(googleNativeViewHolder.getCallToActionView(), ad.getCallToAction());

        NativeImageHelper.loadImageView(ad.getMainImageUrl(), mainImageView, new NativeImageHelper.LoadImageListener() {
            @Override
            public void onImageLoaded() {
                if (mOnLoadAdImageListener != null) {
                    mOnLoadAdImageListener.onAdImageLoaded();
                }
            }

            @Override
            public void onImageFailedToLoad() {
                if (mOnLoadAdImageListener != null) {
                    mOnLoadAdImageListener.onAdImageFailedToLoad();
                }
            }
        });

        // No listener here, so the icon load's outcome is never reported.
        NativeImageHelper.loadImageView(ad.getIconImageUrl(),
                googleNativeViewHolder.getIconImageView());

        // Without an icon URL, the main image is shown as the icon
        if (googleNativeViewHolder.getIconImageView() != null && TextUtils.isEmpty(ad.getIconImageUrl())) {
            NativeImageHelper.loadImageView(ad.getMainImageUrl(),
                    googleNativeViewHolder.getIconImageView());
        }

        NativeRendererHelper
                .addPrivacyInformationIcon(
                        googleNativeViewHolder.getPrivacyInformationIconImageView(),
                        ad.getPrivacyInformationIconImageUrl(),
                        ad.getPrivacyInformationIconClickThroughUrl());

        // INVISIBLE rather than GONE keeps the bar's space in the layout when the ad has no star
        // rating.
        final RatingBar ratingBar = googleNativeViewHolder.getRatingBar();
        if (ratingBar != null) {
            if (ad.getStarRating() != null) {
                ratingBar.setRating(ad.getStarRating().floatValue());
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnLoadAdImageListener(LoadAdImageListener listener) {
        mOnLoadAdImageListener = listener;
    }
}
