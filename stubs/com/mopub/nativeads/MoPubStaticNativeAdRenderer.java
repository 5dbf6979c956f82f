// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// renders a StaticNativeAd into the ViewBinder's layout: texts, main image, icon, privacy icon and
// the binder's extra views.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.Preconditions;

import java.util.WeakHashMap;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {
    protected final ViewBinder mViewBinder;
    final WeakHashMap<View, StaticNativeViewHolder> mViewHolderMap = new WeakHashMap<>();

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd staticNativeAd) {
        StaticNativeViewHolder holder = mViewHolderMap.get(view);
        if (holder == null) {
            holder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, holder);
        }
        NativeRendererHelper.addTextView(holder.titleView, staticNativeAd.getTitle());
        NativeRendererHelper.addTextView(holder.textView, staticNativeAd.getText());
        NativeRendererHelper.addTextView(holder.callToActionView, staticNativeAd.getCallToAction());
        NativeImageHelper.loadImageView(staticNativeAd.getMainImageUrl(), holder.mainImageView);
        NativeImageHelper.loadImageView(staticNativeAd.getIconImageUrl(), holder.iconImageView);
        NativeRendererHelper.addPrivacyInformationIcon(holder.privacyInformationIconImageView,
                staticNativeAd.getPrivacyInformationIconImageUrl(),
                staticNativeAd.getPrivacyInformationIconClickThroughUrl());
        NativeRendererHelper.updateExtras(holder.mainView, mViewBinder.extras, staticNativeAd.getExtras());
        if (holder.mainView != null) {
            holder.mainView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }
}
