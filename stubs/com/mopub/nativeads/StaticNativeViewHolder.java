// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// the views of one native ad layout, found through a ViewBinder (the fork adds the "action_view"
// extra view). A missing id gives null; a view of the wrong type gives an empty holder.
package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.common.logging.MoPubLog;

class StaticNativeViewHolder {
    View mainView;
    TextView titleView;
    TextView textView;
    TextView callToActionView;
    ImageView mainImageView;
    ImageView iconImageView;
    ImageView privacyInformationIconImageView;
    TextView actionView;

    static final StaticNativeViewHolder EMPTY_VIEW_HOLDER = new StaticNativeViewHolder();

    private StaticNativeViewHolder() {
    }

    static StaticNativeViewHolder fromViewBinder(View view, ViewBinder viewBinder) {
        StaticNativeViewHolder holder = new StaticNativeViewHolder();
        holder.mainView = view;
        try {
            holder.titleView = (TextView) view.findViewById(viewBinder.titleId);
            holder.textView = (TextView) view.findViewById(viewBinder.textId);
            holder.callToActionView = (TextView) view.findViewById(viewBinder.callToActionId);
            holder.mainImageView = (ImageView) view.findViewById(viewBinder.mainImageId);
            holder.iconImageView = (ImageView) view.findViewById(viewBinder.iconImageId);
            holder.privacyInformationIconImageView =
                    (ImageView) view.findViewById(viewBinder.privacyInformationIconImageId);
            Integer actionViewId = viewBinder.extras.get("action_view");
            holder.actionView = actionViewId != null && actionViewId != 0
                    ? (TextView) view.findViewById(actionViewId) : null;
            return holder;
        } catch (ClassCastException exception) {
            MoPubLog.w("Could not cast from id in ViewBinder to expected View type", exception);
            return EMPTY_VIEW_HOLDER;
        }
    }
}
