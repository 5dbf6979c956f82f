package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.logging.MoPubLog;

import java.util.WeakHashMap;

/**
 * A class which renders a view containing a {@link MediaView}.
 * <p>
 * If a {@link ViewBinder} contains the extra field with name {@code "rating"} and type
 * {@link RatingBar}, or {@code "social_context"} and type {@link TextView}, the view holder
 * binds these views.
 * <p>
 * Additionally, GoogleAdRenderer provides the helper methods
 * {@link #insertGoogleAdView(ViewGroup, View)} and
 * {@link #removeGoogleAdView(View, boolean)}.
 */
public class GoogleAdRenderer {

    private static final String TAG = "GoogleAdRenderer";

    // Identifier for the wrapper frame layout which contains a Google native ad view.
    public static final int ID_WRAPPING_FRAME = 2017112417;
    // Identifier used by Google native ad view.
    public static final int ID_GOOGLE_NATIVE_VIEW = 2017112418;

    // Identifiers used in binding extras.
    public static final String ID_RATING = "rating";
    public static final String ID_SOCIAL_CONTEXT = "social_context";
    public static final String ID_PRICE = "price";

    protected final ViewBinder mViewBinder;
    // WeakHashMap is used for this map to ensure GC can still clean up successfully
    protected final WeakHashMap<View, GoogleNativeViewHolder> mViewHolderMap;

    /**
     * Wraps the static holder with the optional rating bar, social context view and media view.
     * Any of these may be null.
     */
    static class GoogleNativeViewHolder {
        private final StaticNativeViewHolder mStaticNativeViewHolder;
        private final TextView mSocialContext;
        private final RatingBar mRatingBar;
        private MediaView mMediaView;

        private GoogleNativeViewHolder(StaticNativeViewHolder staticNativeViewHolder,
                                       TextView textView,
                                       RatingBar ratingBar,
                                       MediaView mainMediaView) {
            mStaticNativeViewHolder = staticNativeViewHolder;
            mSocialContext = textView;
            mRatingBar = ratingBar;
            mMediaView = mainMediaView;
        }

        /**
         * Expects the image to have layout params and a ViewGroup parent. The new view goes right
         * after the image, so an image at index 2 puts it at index 3. The image itself is left in
         * place.
         */
        private static MediaView addMediaView(View mainImageView) {
            if (mainImageView == null) {
                return null;
            }

            final Context context = mainImageView.getContext();
            final ViewGroup.LayoutParams layoutParams = mainImageView.getLayoutParams();
            final FrameLayout.LayoutParams googleMediaLayoutParams =
                    new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                googleMediaLayoutParams.setMargins(marginLayoutParams.leftMargin,
                        marginLayoutParams.topMargin,
                        marginLayoutParams.rightMargin,
                        marginLayoutParams.bottomMargin);
            }
            final MediaView googleMediaView =
                    new MediaView(context.getApplicationContext());
            final ViewGroup parent = (ViewGroup) mainImageView.getParent();
            parent.addView(googleMediaView, parent.indexOfChild(mainImageView) + 1, googleMediaLayoutParams);
            return googleMediaView;
        }

        static GoogleNativeViewHolder fromViewBinder(final View view,
                                                     final ViewBinder viewBinder) {

            final StaticNativeViewHolder staticViewHolder =
                    StaticNativeViewHolder.fromViewBinder(view, viewBinder);

            try {
                // A missing extras key gives a null view. An id that points to a view of the wrong
                // type throws and is caught below.
                final RatingBar ratingBar = viewBinder.extras.get(ID_RATING) != null?
                        (RatingBar) view.findViewById(viewBinder.extras.get(ID_RATING)) : null;
                final TextView socialContext = viewBinder.extras.get(ID_SOCIAL_CONTEXT) != null?
                        (TextView) view.findViewById(viewBinder.extras.get(ID_SOCIAL_CONTEXT)) : null;
                final MediaView googleMediaView =
                        addMediaView(staticViewHolder.mainImageView);
                return new GoogleNativeViewHolder(staticViewHolder,
                        socialContext, ratingBar, googleMediaView);
            } catch (final ClassCastException exception) {
                MoPubLog.w("Could not cast from id in ViewBinder to expected View type", exception);
                // After a failed cast, the rating bar and social context are both dropped, even if
                // one of them cast fine. addMediaView is never reached, so no media view is
                // inserted.
                return new GoogleNativeViewHolder(staticViewHolder, null, null, null);
            }
        }

        public View getActionView() {
            return mStaticNativeViewHolder.actionView;
        }

        public TextView getCallToActionView() {
            return mStaticNativeViewHolder.callToActionView;
        }

        public ImageView getIconImageView() {
            return mStaticNativeViewHolder.iconImageView;
        }

        public ImageView getMainImageView() {
            return mStaticNativeViewHolder.mainImageView;
        }

        public View getMainView() {
            return mStaticNativeViewHolder.mainView;
        }

        public MediaView getMediaView() {
            return mMediaView;
        }

        public ImageView getPrivacyInformationIconImageView() {
            return mStaticNativeViewHolder.privacyInformationIconImageView;
        }

        public RatingBar getRatingBar() {
            return mRatingBar;
        }

        public TextView getSocialContext() {
            return mSocialContext;
        }

        public TextView getTextView() {
            return mStaticNativeViewHolder.textView;
        }

        public TextView getTitleView() {
            return mStaticNativeViewHolder.titleView;
        }
    }

    public GoogleAdRenderer(final ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<>();
    }

    /**
     * Inserts a Google AdView into the provided passed root (static) view.
     * By using this method the root View is assumed to be a container around a
     * Google AdView. The original child of the root View is inserted into the
     * Google wrapper.
     *
     * @param googleAdView The ad view
     * @param staticAdView The static ad view
     */
    protected static void insertGoogleAdView(final ViewGroup googleAdView,
                                             final View staticAdView) {

        // Only a ViewGroup with the wrapping-frame id is changed. Any other view is logged and
        // left as it was.
        if (!(staticAdView instanceof ViewGroup) ||
                staticAdView.getId() != ID_WRAPPING_FRAME) {
            Log.w(TAG, "Couldn't add Google native ad view. Wrapping view not found.");
            return;
        }

        googleAdView.setId(ID_GOOGLE_NATIVE_VIEW);
        final ViewGroup wrapper = (ViewGroup) staticAdView;
        // Assumes the wrapper's first child is the static ad view. The Google view takes over that
        // child's layout params.
        final View internalStaticAdView = wrapper.getChildAt(0);
        final ViewGroup.LayoutParams staticParams = internalStaticAdView.getLayoutParams();
        googleAdView.setLayoutParams(staticParams);
        // A view can have only one parent. The child must leave the wrapper before it can be added
        // to the Google view.
        wrapper.removeView(internalStaticAdView);
        googleAdView.addView(internalStaticAdView,
                new FrameLayout.LayoutParams(staticParams.width, staticParams.height));
        // Index 0 puts the Google view where the static child used to be.
        wrapper.addView(googleAdView, 0);

    }

    /**
     * Removes a Google AdView from the provided wrapping view and puts the original
     * child of the Google AdView back into the wrapping view at the same position.
     *
     * @param staticAdView The wrapping ad view
     * @param useLayoutParamsFromGoogleAd Whether the margins of the Google AdView are copied
     *                                    to the restored child
     */
    protected static void removeGoogleAdView(View staticAdView,
                                             boolean useLayoutParamsFromGoogleAd) {
        // Removal needs a FrameLayout, while insertion accepts any ViewGroup. A wrapper of another
        // ViewGroup type is left unchanged.
        if (!(staticAdView instanceof FrameLayout) ||
                staticAdView.getId() != ID_WRAPPING_FRAME) {
            return;
        }
        final View googleView = staticAdView.findViewById(ID_GOOGLE_NATIVE_VIEW);
        if (googleView != null) {
            final ViewGroup wrapper = (ViewGroup) staticAdView;
            // The index is read before removal so that the child returns to the same position.
            final int index = wrapper.indexOfChild(googleView);
            wrapper.removeView(googleView);
            final ViewGroup googleAdView = (ViewGroup) googleView;
            final View internalStaticAdView = googleAdView.getChildAt(0);
            if (internalStaticAdView != null) {
                if (useLayoutParamsFromGoogleAd) {
                    // Both casts assume FrameLayout params. Only margins are copied, and the child
                    // keeps its own width and height.
                    final FrameLayout.LayoutParams staticParams =
                            (FrameLayout.LayoutParams) internalStaticAdView.getLayoutParams();
                    final FrameLayout.LayoutParams googleParams =
                            (FrameLayout.LayoutParams) googleView.getLayoutParams();
                    staticParams.setMargins(googleParams.leftMargin,
                            googleParams.topMargin,
                            googleParams.rightMargin,
                            googleParams.bottomMargin);
                }
                // The child is detached from the Google view first, because adding a view that
                // still has a parent is not allowed.
                googleAdView.removeView(internalStaticAdView);
                wrapper.addView(internalStaticAdView, index);
            }
            if (googleView instanceof UnifiedNativeAdView) {
                ((UnifiedNativeAdView) googleView).destroy();
            }

        }
    }
}
