// Stand-in for MoPub's Facebook Audience Network adapter (com.mopub.mediation:facebookaudiencenetwork,
// retired), not rebuilt here: renders the adapter's native ads into the ViewBinder's layout; the
// main image and the icon are replaced by the network's media views, and the views the binder marks
// clickable are handed to the ad.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.MediaView;
import com.mopub.common.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class FacebookAdRenderer implements MoPubAdRenderer<FacebookNative.FacebookVideoEnabledNativeAd> {
    protected final ViewBinder mViewBinder;
    private final WeakHashMap<View, StaticNativeViewHolder> mViewHolderMap = new WeakHashMap<>();
    private final WeakHashMap<View, MediaView[]> mMediaViews = new WeakHashMap<>();

    public FacebookAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, FacebookNative.FacebookVideoEnabledNativeAd ad) {
        StaticNativeViewHolder holder = mViewHolderMap.get(view);
        MediaView[] mediaViews = mMediaViews.get(view);
        if (holder == null) {
            holder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mediaViews = new MediaView[]{replaceWithMediaView(holder.mainImageView),
                    replaceWithMediaView(holder.iconImageView)};
            mViewHolderMap.put(view, holder);
            mMediaViews.put(view, mediaViews);
        }
        NativeRendererHelper.addTextView(holder.titleView, ad.getTitle());
        NativeRendererHelper.addTextView(holder.textView, ad.getText());
        NativeRendererHelper.addTextView(holder.callToActionView, ad.getCallToAction());
        ad.addExtra("mediaViewForAd", mediaViews[0]);
        ad.addExtra("iconViewForAd", mediaViews[1]);

        List<View> clickableViews = new ArrayList<>();
        if (mViewBinder.isMainImageClickable && mediaViews[0] != null) {
            clickableViews.add(mediaViews[0]);
        }
        if (mViewBinder.isIconImageClickable && mediaViews[1] != null) {
            clickableViews.add(mediaViews[1]);
        }
        if (mViewBinder.isTitleClickable && holder.titleView != null) {
            clickableViews.add(holder.titleView);
        }
        if (mViewBinder.isTextClickable && holder.textView != null) {
            clickableViews.add(holder.textView);
        }
        if (mViewBinder.isCtaClickable && holder.callToActionView != null) {
            clickableViews.add(holder.callToActionView);
        }
        if (holder.actionView != null) {
            clickableViews.add(holder.actionView);
        }
        ad.addExtra("clickable_views", clickableViews);
        if (holder.mainView != null) {
            holder.mainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a media view right after the image view, with its layout params, and hides the image.
     */
    private static MediaView replaceWithMediaView(ImageView imageView) {
        if (imageView == null || !(imageView.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) imageView.getParent();
        MediaView mediaView = new MediaView(imageView.getContext());
        parent.addView(mediaView, parent.indexOfChild(imageView) + 1, imageView.getLayoutParams());
        imageView.setVisibility(View.GONE);
        return mediaView;
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof FacebookNative.FacebookVideoEnabledNativeAd;
    }
}
