/*
 * Defines the names of the ad events the SDK reports and the parameter keys that go with them, and
 * groups the event names into lists. A static block stores the basic list, the SDK list and an
 * empty mediation list in eventLevelMap under their EventLevel codes, so a caller can look up the
 * names for a level. The ad value list is kept apart and is read only by isAdValueEvent.
 */
package com.adsdk.android.ads.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdEvents {

    // Basic events
    public static final String EVENT_AD_REQUEST = "Ad_Request";
    public static final String EVENT_AD_LOADED = "Ad_Loaded";
    public static final String EVENT_AD_FAILED = "Ad_Failed";
    public static final String EVENT_AD_SHOW = "Ad_Show";
    public static final String EVENT_AD_SHOWING = "Ad_Showing";
    public static final String EVENT_AD_IMPRESSION = "Ad_Impression";
    public static final String EVENT_AD_SHOW_FAILED = "Ad_Show_Failed";
    public static final String EVENT_AD_CLICK = "Ad_Click";
    public static final String EVENT_AD_CLOSE = "Ad_Close";
    public static final String EVENT_AD_GOTTEN_CREDIT = "Ad_GottenCredit";


    // SDK events
    public static final String EVENT_SHOW_SDK_CONSENT_PRIVACY = "show_sdk_consent_privacy";
    public static final String EVENT_CLICK_SDK_CONSENT_BACK_KEY = "click_sdk_consent_back_key";
    public static final String EVENT_CLICK_SDK_CONSENT_SAVE_ACCEPT = "click_sdk_consent_save_accept";
    public static final String EVENT_CLICK_SDK_CONSENT_SAVE_REJECT = "click_sdk_consent_save_reject";
    public static final String EVENT_CLICK_SDK_CONSENT_MORE = "click_sdk_consent_more";
    public static final String EVENT_CONSENT_GDPR_YES = "consent_gdpr_yes";
    public static final String EVENT_CONSENT_GDPR_NO = "consent_gdpr_no";
    public static final String EVENT_SHOW_SDK_CONSENT_OPTION = "show_sdk_consent_option";


    // Ad value events
    public static final String EVENT_AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue";
    public static final String EVENT_TOTAL_ADS_REVENUE_001 = "Total_Ads_Revenue_001";


    // Params
    public static final String PARAM_VERSION = "Version";
    /**
     * These parameter keys are in none of the lists below, so neither eventLevelMap nor
     * isAdValueEvent ever matches them.
     */
    public static final String PARAM_AD_UNIT_ID = "AdUnitId";
    public static final String PARAM_AD_FORMAT = "AdFormat";
    public static final String PARAM_PLACEMENT = "Placement";
    public static final String PARAM_NETWORK_NAME = "NetworkName";
    public static final String PARAM_WATERFALL_NAME = "WaterfallName";
    public static final String PARAM_CREATIVE_ID = "CreativeId";
    public static final String PARAM_REVENUE = "Revenue";
    public static final String PARAM_LATENCY_MILLIS = "LatencyMillis";
    public static final String PARAM_LOADED_DURATION = "LoadedDuration";
    public static final String PARAM_SHOWING_DURATION = "ShowingDuration";
    public static final String PARAM_FAILED_DURATION = "FailedDuration";
    public static final String PARAM_ERROR = "Error";
    public static final String PARAM_LIMITATION = "Limitation";
    public static final String PARAM_SIZE = "Size";
    public static final String PARAM_NETWORK_TYPE = "NetworkType";
    public static final String PARAM_NETWORK_STATE = "NetworkState";
    public static final String PARAM_NETWORK_RESPONSES = "NetworkResponses";

    // Ad value events
    public static final String EVENT_TOP10 = "AdLTV_OneDay_Top10Percent";
    public static final String EVENT_TOP20 = "AdLTV_OneDay_Top20Percent";
    public static final String EVENT_TOP30 = "AdLTV_OneDay_Top30Percent";
    public static final String EVENT_TOP40 = "AdLTV_OneDay_Top40Percent";
    public static final String EVENT_TOP50 = "AdLTV_OneDay_Top50Percent";
    public static final String EVENT_TOP60 = "AdLTV_OneDay_Top60Percent";

    /**
     * Arrays.asList gives a fixed-size list: an element can be replaced, but add or remove throws
     * UnsupportedOperationException. This list mixes the six percentile events with the two
     * revenue events, and it alone decides isAdValueEvent.
     */
    private static final List<String> adValueEvents = Arrays.asList(
            EVENT_TOP10,
            EVENT_TOP20,
            EVENT_TOP30,
            EVENT_TOP40,
            EVENT_TOP50,
            EVENT_TOP60,
            EVENT_AD_IMPRESSION_REVENUE,
            EVENT_TOTAL_ADS_REVENUE_001
    );

    /**
     * Stored under EventLevel.BASIC and covering the per-ad events from Ad_Request through
     * Ad_GottenCredit.
     */
    private static final List<String> basicEvents = Arrays.asList(
            EVENT_AD_REQUEST,
            EVENT_AD_LOADED,
            EVENT_AD_FAILED,
            EVENT_AD_SHOW,
            EVENT_AD_SHOWING,
            EVENT_AD_IMPRESSION,
            EVENT_AD_SHOW_FAILED,
            EVENT_AD_CLICK,
            EVENT_AD_CLOSE,
            EVENT_AD_GOTTEN_CREDIT
    );

    /**
     * Stored under EventLevel.SDK and covering the consent screen and GDPR choice events.
     */
    private static final List<String> sdkEvents = Arrays.asList(
            EVENT_SHOW_SDK_CONSENT_PRIVACY,
            EVENT_CLICK_SDK_CONSENT_BACK_KEY,
            EVENT_CLICK_SDK_CONSENT_SAVE_ACCEPT,
            EVENT_CLICK_SDK_CONSENT_SAVE_REJECT,
            EVENT_CLICK_SDK_CONSENT_MORE,
            EVENT_CONSENT_GDPR_YES,
            EVENT_CONSENT_GDPR_NO,
            EVENT_SHOW_SDK_CONSENT_OPTION
    );

    /**
     * Matching uses String.equals, so case matters ("ad_impression_revenue" gives false), and null
     * gives false because no entry is null.
     */
    public static boolean isAdValueEvent(String eventName) {
        return adValueEvents.contains(eventName);
    }

    /**
     * Collections.emptyList is immutable, so EventLevel.MEDIATION maps to no event names.
     */
    private static final List<String> mediationEvents = Collections.emptyList();

    /**
     * The map is public and mutable, so any caller can replace an entry. Its keys are the
     * EventLevel codes 1 to 3; EventLevel.NONE (0) has no entry, so get(NONE) returns null rather
     * than an empty list.
     */
    public static final Map<Integer, List<String>> eventLevelMap = new HashMap<>(3);

    static {
        // Static initialisers run in textual order, so all three lists are already assigned when
        // this block runs and no value stored here is null.
        eventLevelMap.put(EventLevel.BASIC, basicEvents);
        eventLevelMap.put(EventLevel.SDK, sdkEvents);
        eventLevelMap.put(EventLevel.MEDIATION, mediationEvents);
    }
}
