package com.adsdk.resources;

import call.recorder.automatic.acr.R;

/**
 * The host app's resources that the ad SDK's screens use: the consent screens
 * (com.adsdk.android.ads.consent) and the ad row of the list ad placer.
 */
public final class AdResources {

    private AdResources() {
    }

    public static final class Layout {
        public static final int ACTIVITY_CONSENT = R.layout.ox_consent_activity;
        public static final int FRAGMENT_PRIVACY = R.layout.ox_consent_privacy_fragment;
        public static final int FRAGMENT_CONSENT = R.layout.ox_consent_consent_fragment;
        /**
         * Root must be an AppCompatTextView (ArrayAdapter row).
         */
        public static final int ITEM_LINK = R.layout.ox_consent_link_item;
        /**
         * Container (ViewGroup) that an ad of OxListViewAdapter is rendered into.
         */
        public static final int adLayout = R.layout.ox_ad_placer_item;
    }

    public static final class Ids {
        public static final int FRAGMENT_CONTAINER = R.id.ox_consent_fragment_container;
        public static final int PRIVACY_TEXT = R.id.ox_consent_privacy_text;
        public static final int ACCEPT_BUTTON = R.id.ox_consent_accept;
        public static final int MORE_BUTTON = R.id.ox_consent_more;
        public static final int CHECKBOX = R.id.ox_consent_checkbox;
        public static final int CONSENT_DESCRIPTION = R.id.ox_consent_description;
        public static final int LINKS_LIST = R.id.ox_consent_links;
        public static final int BACK_BUTTON = R.id.ox_consent_back;
        public static final int SAVE_BUTTON = R.id.ox_consent_save;
    }

    public static final class Strings {
        public static final int DEFAULT_APP_NAME = R.string.ox_consent_default_app_name;
        /**
         * Holds exactly one %s, the app name.
         */
        public static final int PRIVACY_MESSAGE_FORMAT = R.string.ox_consent_privacy_message;
        public static final int UNABLE_TO_OPEN_LINK = R.string.ox_consent_unable_to_open_link;
    }

    public static final class Arrays {
        /**
         * Privacy policy addresses of the ad partners; each item is opened as a URI.
         */
        public static final int LOCAL_LINKS = R.array.ox_consent_partner_links;
    }
}
