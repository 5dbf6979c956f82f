/*
 * Renders a FAN native banner ad into a layout described by a ViewBinder. createAdView wraps the
 * inflated layout in a FrameLayout tagged ID_WRAPPING_FRAME. renderAdView then moves that layout
 * into a fresh NativeAdLayout tagged ID_FAN_NATIVE_VIEW, first undoing any container left by an
 * earlier render, so a reused view never holds two. View holders are cached per root view, so the
 * layout changes made when a holder is built happen once per view. update fills the text views,
 * swaps the privacy icon for an AdOptionsView, and hands the icon MediaView and the clickable
 * views to the ad as extras.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.mopub.common.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class FacebookBannerAdRenderer implements MoPubAdRenderer<FacebookNativeBanner.FacebookBannerNative> {

    private final ViewBinder mViewBinder;
    /**
     * Keys are held weakly, so a cached holder can be dropped once its root view is no longer
     * referenced elsewhere.
     */
    final WeakHashMap<View, FacebookNativeViewHolder> mViewHolderMap;

    /**
     * Fixed ids used to find the wrapping frame and the container inside it; views in the bound
     * layout must not use these values.
     */
    public static final int ID_WRAPPING_FRAME = 2017112419;
    public static final int ID_FAN_NATIVE_VIEW = 2017112420;

    private static final String TAG = "FacebookBannerAdRenderer";

    public FacebookBannerAdRenderer(final ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, FacebookNativeViewHolder>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        // The layout is inflated against the given parent, so its own layout params are generated,
        // but it is not attached there. It goes into the wrapping frame instead.
        final View adView = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        final FrameLayout wrappingLayout = new FrameLayout(context);

        wrappingLayout.setId(ID_WRAPPING_FRAME);
        wrappingLayout.addView(adView);

        return wrappingLayout;
    }

    @Override
    public void renderAdView(final View view, final FacebookNativeBanner.FacebookBannerNative ad) {
        // A holder is built only on the first render of a view. Building one inserts a MediaView
        // next to the icon, so reusing the holder avoids adding another MediaView on every render.
        FacebookNativeViewHolder facebookNativeViewHolder = mViewHolderMap.get(view);
        if (facebookNativeViewHolder == null) {
            facebookNativeViewHolder = FacebookNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, facebookNativeViewHolder);
        }

        // Puts the bound layout back into the wrapping frame before the new container wraps it.
        // Passing true restores margins that moved onto the old container.
        removeFanAdView(view, true);
        final NativeAdLayout fanAdView = new NativeAdLayout(view.getContext());
        insertFanAdView(fanAdView, view);

        // The new NativeAdLayout is passed along because update builds the AdOptionsView against
        // it.
        update(facebookNativeViewHolder, ad, fanAdView);
        setViewVisibility(facebookNativeViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof FacebookNativeBanner.FacebookBannerNative;
    }

    /**
     *  Inserting the FAN ad view (which acts as a container containing all their views)
     *  in the wrapping frame layout.
     *  This is done so that we don't really need to change much of the View hierarchy that the user
     *  of the MoPub SDK defined.
     *
     * @param fanAdView The Facebook ad view
     * @param view The view inflated by the {@link com.mopub.nativeads.MoPubAdRenderer}
     * {@link com.mopub.nativeads.FacebookBannerAdRenderer#createAdView(Context, ViewGroup)}
     */
    private void insertFanAdView(final ViewGroup fanAdView, final View view) {
        // Only a view returned by createAdView passes. For any other view a warning is logged, and
        // update still runs with a container that is never attached.
        if (view instanceof ViewGroup && view.getId() == ID_WRAPPING_FRAME) {
            final ViewGroup wrappingLayout = (ViewGroup) view;
            fanAdView.setId(ID_FAN_NATIVE_VIEW);

            // Child 0 is the bound layout: the container is always inserted at index 0, and
            // removeFanAdView puts the layout back at the container's index.
            final View mopubNativeView = wrappingLayout.getChildAt(0);
            final ViewGroup.LayoutParams mopubParams = mopubNativeView.getLayoutParams();
            // The container takes over the layout's own params object, including its margins. The
            // layout gets plain FrameLayout params of the same size, so a MATCH_PARENT × 300
            // layout sits as MATCH_PARENT × 300 inside a MATCH_PARENT × 300 container, with no
            // margins of its own.
            fanAdView.setLayoutParams(mopubParams); // match layout params, to fill the wrapping frame layout

            wrappingLayout.removeView(mopubNativeView);
            fanAdView.addView(mopubNativeView,
                    new FrameLayout.LayoutParams(mopubParams.width, mopubParams.height));
            wrappingLayout.addView(fanAdView, 0);
        } else {
            Log.w(TAG, "Couldn't add Fan native ad view. Wrapping view not found.");
        }
    }

    private void removeFanAdView(final View view, boolean keepMargins) {
        // Without the wrapping frame, or on a first render where no container exists yet, nothing
        // changes.
        if (view instanceof FrameLayout && view.getId() == ID_WRAPPING_FRAME) {
            final ViewGroup wrappingLayout = (ViewGroup) view;
            final View fanViews = view.findViewById(ID_FAN_NATIVE_VIEW);

            if (fanViews != null) {
                // The container's index is remembered so the bound layout returns to the same
                // slot.
                final int index = wrappingLayout.indexOfChild(fanViews);
                wrappingLayout.removeView(fanViews); // remove the FAN container from the wrapping frame

                final ViewGroup fanAdViewContainer = (ViewGroup) fanViews;
                final View child = fanAdViewContainer.getChildAt(0);

                if (child != null) {
                    if (keepMargins) {
                        // carry the container's margins over to the child; parent is a FrameLayout
                        FrameLayout.LayoutParams childLP = (FrameLayout.LayoutParams) child.getLayoutParams();
                        FrameLayout.LayoutParams fanAdViewLP = (FrameLayout.LayoutParams) fanViews.getLayoutParams();
                        // This reverses what insertFanAdView did to the margins, so the layout
                        // keeps its spacing once the container is gone.
                        childLP.setMargins(fanAdViewLP.leftMargin, fanAdViewLP.topMargin, fanAdViewLP.rightMargin, fanAdViewLP.bottomMargin);
                    }

                    fanAdViewContainer.removeView(child);
                    wrappingLayout.addView(child, index);
                }
            }
        }
    }

    /**
     * Only the bound main view changes visibility; its children keep their own settings.
     */
    private static void setViewVisibility(final FacebookNativeViewHolder facebookNativeViewHolder,
                                          final int visibility) {
        if (facebookNativeViewHolder.getMainView() != null) {
            facebookNativeViewHolder.getMainView().setVisibility(visibility);
        }
    }

    private void update(final FacebookNativeViewHolder facebookNativeViewHolder,
                        final FacebookNativeBanner.FacebookBannerNative facebookNative,
                        final NativeAdLayout nativeAdLayout) {
        NativeRendererHelper.addTextView(facebookNativeViewHolder.getTitleView(), facebookNative.getTitle());
        NativeRendererHelper.addTextView(facebookNativeViewHolder.getTextView(), facebookNative.getText());
        NativeRendererHelper.addTextView(facebookNativeViewHolder.getCallToActionView(), facebookNative.getCallToAction());

        // ad options view
        final ImageView adOptionsView = facebookNativeViewHolder.getPrivacyInformationIconImageView();
        if (adOptionsView != null) {
            final ViewGroup parent = (ViewGroup) adOptionsView.getParent();
            // The AdOptionsView is tied to the native ad and to the NativeAdLayout created for
            // this render.
            final AdOptionsView fanAdOptionsView = new AdOptionsView(adOptionsView.getContext(), facebookNative.getFacebookNativeAd(), nativeAdLayout);

            final LinearLayout fanAdOptionsContainer = new LinearLayout(adOptionsView.getContext());
            fanAdOptionsContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)); // Layout params set so as to be able to add this Layout to the parent Layout

            fanAdOptionsContainer.addView(fanAdOptionsView, 0);

            final ViewGroup.LayoutParams layoutParameters = adOptionsView.getLayoutParams();
            // The icon's own params object is changed in place and then used for the new
            // container, so the container gets the icon's margins with wrap-content size.
            layoutParameters.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParameters.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // A container left right after the icon by an earlier render is taken out first.
            final View previousContainer = parent.getChildAt(parent.indexOfChild(adOptionsView) + 1);
            if (previousContainer instanceof LinearLayout
                    && ((LinearLayout) previousContainer).getChildAt(0) instanceof AdOptionsView) {
                parent.removeView(previousContainer);
            }

            // The container goes directly after the icon, taking its place while the icon is
            // hidden.
            parent.addView(fanAdOptionsContainer, parent.indexOfChild(adOptionsView) + 1, layoutParameters); // adding the ad options container into its MoPub layout parent

            adOptionsView.setVisibility(View.GONE); // hide the MoPub AdChoices icon
        }

        final List<View> clickableViews = new ArrayList<>();

        if (facebookNativeViewHolder.getIconImageView() != null) {
            // The icon MediaView is handed to the ad as an extra whenever it exists, whether or
            // not the icon is clickable.
            facebookNative.addExtra("iconViewForAd", facebookNativeViewHolder.getIconImageView());
        }

        // Each binder flag decides whether its view is clickable. The action view is added
        // whenever it exists, with no flag.
        if (mViewBinder.isIconImageClickable && facebookNativeViewHolder.getIconImageView() != null) {
            clickableViews.add(facebookNativeViewHolder.getIconImageView());
        }
        if (mViewBinder.isTitleClickable && facebookNativeViewHolder.getTitleView() != null) {
            clickableViews.add(facebookNativeViewHolder.getTitleView());
        }
        if (mViewBinder.isTextClickable && facebookNativeViewHolder.getTextView() != null) {
            clickableViews.add(facebookNativeViewHolder.getTextView());
        }
        if (mViewBinder.isCtaClickable && facebookNativeViewHolder.getCallToActionView() != null) {
            clickableViews.add(facebookNativeViewHolder.getCallToActionView());
        }
        if (facebookNativeViewHolder.getActionView() != null) {
            clickableViews.add(facebookNativeViewHolder.getActionView());
        }

        // The list is always set, even when empty, so a render replaces the clickable views set by
        // a previous render.
        facebookNative.addExtra("clickable_views", clickableViews);
    }

    /**
     * Pairs the static holder's views with the MediaView that stands in for the bound icon image.
     */
    static class FacebookNativeViewHolder {
        private final MediaView mAdIconView;
        private final StaticNativeViewHolder mStaticNativeViewHolder;

        private FacebookNativeViewHolder(final StaticNativeViewHolder staticNativeViewHolder,
                                         final MediaView adIconView) {
            this.mStaticNativeViewHolder = staticNativeViewHolder;
            this.mAdIconView = adIconView;
        }

        public View getMainView() {
            return mStaticNativeViewHolder.mainView;
        }

        public TextView getTitleView() {
            return mStaticNativeViewHolder.titleView;
        }

        public TextView getTextView() {
            return mStaticNativeViewHolder.textView;
        }

        public TextView getActionView() {
            return mStaticNativeViewHolder.actionView;
        }

        public MediaView getIconImageView() {
            return mAdIconView;
        }

        public ImageView getMainImageView() {
            return mStaticNativeViewHolder.mainImageView;
        }

        public TextView getCallToActionView() {
            return mStaticNativeViewHolder.callToActionView;
        }

        public ImageView getPrivacyInformationIconImageView() {
            return mStaticNativeViewHolder.privacyInformationIconImageView;
        }

        static FacebookNativeViewHolder fromViewBinder( final View view,
                                                        final ViewBinder viewBinder) {
            StaticNativeViewHolder staticNativeViewHolder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            // Building the holder changes the layout: the icon is hidden and a MediaView is added
            // after it.
            final MediaView adIconView = addIconView(staticNativeViewHolder.iconImageView);

            return new FacebookNativeViewHolder(staticNativeViewHolder, adIconView);
        }

        /**
         * Returns null when the binder has no icon view; otherwise returns the MediaView placed in
         * the icon's parent.
         */
        private static MediaView addIconView(final View iconMoPubImageView) {
            if (iconMoPubImageView == null) {
                return null;
            }
            
            final Context context = iconMoPubImageView.getContext();
            final ViewGroup.LayoutParams layoutParameters = iconMoPubImageView.getLayoutParams();
            final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layoutParameters.width, layoutParameters.height);

            if (layoutParameters instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParameters;
                rlp.setMargins(marginLayoutParams.leftMargin,
                        marginLayoutParams.topMargin,
                        marginLayoutParams.rightMargin,
                        marginLayoutParams.bottomMargin);
            }

            if (layoutParameters instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParameters;
                int[] rules = relativeLayoutParams.getRules();

                for (int i = 0; i < rules.length; i++) {
                    rlp.addRule(i, rules[i]);
                }
            }

            // INVISIBLE keeps the icon's space in the layout, so views positioned against it stay
            // where they were.
            iconMoPubImageView.setVisibility(View.INVISIBLE); // hide the MoPub icon view
            // The MediaView is created with the application context rather than the icon's
            // context.
            final MediaView mediaView = new MediaView(context.getApplicationContext());

            // place the media view right after the hidden icon instead of removing the icon from the view hierarchy
            final ViewGroup parent = (ViewGroup) iconMoPubImageView.getParent();
            // The MediaView shares the icon's params object, so it gets the icon's size, margins
            // and any relative rules.
            parent.addView(mediaView, parent.indexOfChild(iconMoPubImageView) + 1, layoutParameters);

            return mediaView;
        }
    }
}
