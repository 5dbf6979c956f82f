/*
 * An immutable set of layout and view resource IDs that says where each native ad asset is placed,
 * built through the nested Builder. The Builder collects values with chained setters, and build
 * copies all eight into a new ViewBinder. That ViewBinder exposes them only through getters. Any
 * ID that is never set stays 0.
 */
package com.adsdk.android.ads.nativead;

public class ViewBinder {

    /**
     * Assigned only by Builder.build, because the class has no setters.
     */
    private int layoutId;
    private int titleId;
    private int bodyId;
    private int mediaId;
    private int iconId;
    private int actionId;
    private int advertiserId;
    private int optionViewId;

    public int getLayoutId() {
        return layoutId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getBodyId() {
        return bodyId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getAdvertiserId() {
        return advertiserId;
    }

    public int getOptionViewId() {
        return optionViewId;
    }

    /**
     * One Builder can be reused: each build call returns a new ViewBinder, so later setter calls
     * do not change binders already built.
     */
    public static class Builder {

        private int layoutId;
        private int titleId;
        private int bodyId;
        private int mediaId;
        private int iconId;
        private int actionId;
        private int advertiserId;
        private int optionViewId;

        /**
         * Each setter returns the same builder, so calls can be chained.
         */
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setBodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        public Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setActionId(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public Builder setAdvertiserId(int advertiserId) {
            this.advertiserId = advertiserId;
            return this;
        }

        public Builder setOptionViewId(int optionViewId) {
            this.optionViewId = optionViewId;
            return this;
        }

        /**
         * Copies field by field with no validation, so a binder with no layout ID is still
         * returned.
         */
        public ViewBinder build() {
            ViewBinder viewBinder = new ViewBinder();
            viewBinder.layoutId = layoutId;
            viewBinder.titleId = titleId;
            viewBinder.bodyId = bodyId;
            viewBinder.mediaId = mediaId;
            viewBinder.iconId = iconId;
            viewBinder.actionId = actionId;
            viewBinder.advertiserId = advertiserId;
            viewBinder.optionViewId = optionViewId;
            return viewBinder;
        }
    }
}
