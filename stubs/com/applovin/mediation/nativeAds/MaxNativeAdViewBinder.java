// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// the ids of the app's native ad layout and of the views in it.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    public final int layoutResourceId;
    public final int titleTextViewId;
    public final int bodyTextViewId;
    public final int iconImageViewId;
    public final int mediaContentViewGroupId;
    public final int callToActionButtonId;
    public final int advertiserTextViewId;
    public final int optionsContentViewGroupId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutResourceId = builder.layoutResourceId;
        titleTextViewId = builder.titleTextViewId;
        bodyTextViewId = builder.bodyTextViewId;
        iconImageViewId = builder.iconImageViewId;
        mediaContentViewGroupId = builder.mediaContentViewGroupId;
        callToActionButtonId = builder.callToActionButtonId;
        advertiserTextViewId = builder.advertiserTextViewId;
        optionsContentViewGroupId = builder.optionsContentViewGroupId;
    }

    public static class Builder {
        private final int layoutResourceId;
        private int titleTextViewId;
        private int bodyTextViewId;
        private int iconImageViewId;
        private int mediaContentViewGroupId;
        private int callToActionButtonId;
        private int advertiserTextViewId;
        private int optionsContentViewGroupId;

        public Builder(int layoutResourceId) {
            this.layoutResourceId = layoutResourceId;
        }

        public Builder setTitleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyTextViewId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconImageViewId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaContentViewGroupId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionButtonId = id;
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            advertiserTextViewId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            optionsContentViewGroupId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
