// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// the ids of a native ad layout's views, with the fork's additions: which views are clickable, and
// extra view ids by name (rating, social_context, action_view).
package com.mopub.nativeads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    public final int privacyInformationIconImageId;
    public final Map<String, Integer> extras;
    public final boolean isCtaClickable;
    public final boolean isMainImageClickable;
    public final boolean isTitleClickable;
    public final boolean isTextClickable;
    public final boolean isIconImageClickable;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
        extras = Collections.unmodifiableMap(new HashMap<>(builder.extras));
        isCtaClickable = builder.ctaClickable;
        isMainImageClickable = builder.mainImageClickable;
        isTitleClickable = builder.titleClickable;
        isTextClickable = builder.textClickable;
        isIconImageClickable = builder.iconImageClickable;
    }

    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int mainImageId;
        private int iconImageId;
        private int privacyInformationIconImageId;
        private final Map<String, Integer> extras = new HashMap<>();
        private boolean ctaClickable = true;
        private boolean mainImageClickable = true;
        private boolean titleClickable = true;
        private boolean textClickable = true;
        private boolean iconImageClickable = true;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        public Builder addExtra(String key, int resourceId) {
            extras.put(key, resourceId);
            return this;
        }

        public Builder setCtaClickable(boolean clickable) {
            ctaClickable = clickable;
            return this;
        }

        public Builder setMainImageClickable(boolean clickable) {
            mainImageClickable = clickable;
            return this;
        }

        public Builder setTitleClickable(boolean clickable) {
            titleClickable = clickable;
            return this;
        }

        public Builder setTextClickable(boolean clickable) {
            textClickable = clickable;
            return this;
        }

        public Builder setIconImageClickable(boolean clickable) {
            iconImageClickable = clickable;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
