/*
 * Describes ad slots: AdItemConfig supplies the id, type, cache limit, view binder and extras that
 * AdManager reads when it builds and reloads a per-id manager, and AdType picks which of the three
 * manager kinds handles a slot.
 */
package com.adsdk.ads;

import com.adsdk.ads.entity.AdViewBinder;

import java.util.Map;

public class AdConfig {

    public interface AdItemConfig {
        String getAdId();

        AdType getType();

        /**
         * Read only when AdManager first creates a native or interstitial manager for this id.
         */
        int getCacheLimit();

        AdViewBinder getAdViewBinder();

        Map<String, Object> getExtras();

    }

    public enum AdType {
        NATIVE, INTERSTITIAL, BANNER
    }

    /**
     * Package-private string constants, visible only to classes in com.adsdk.ads.
     */
    final static String KEYWORDS = "keywords";
    final static String USERDATA = "userdata";
    final static String LIMITED_RETRY = "retry";
    final static String GOOGLE_TEST_ID = "google_test_id";
    final static String FAILED_RETRY = "failed_retry";
    final static String EXCLUDE_CLASS = "exclude_class";
    final static String ACTION_VIEW_ID = "action_view_id";
    final static String SOCIAL_VIEW_ID = "social_view_id";
    final static String RATE_VIEW_ID = "rate_view_id";
    final static String ICON_ENABLE = "icon_enable";
    final static String TITLE_ENABLE = "title_enable";
    final static String DESC_ENABLE = "desc_enable";
    final static String IMAGE_ENABLE = "image_enable";
    final static String SYNC_LOAD_IMAGE = "sync_load_image";
}
