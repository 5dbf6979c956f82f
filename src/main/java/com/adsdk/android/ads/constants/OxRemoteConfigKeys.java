/*
 * String keys for remote config values: six ad percentile settings, the mediation platform choice
 * and the SDK log level.
 */
package com.adsdk.android.ads.constants;

public class OxRemoteConfigKeys {

    // Top percentile configs
    public static final String CONFIG_TOP10 = "s_ad_top10percent";
    public static final String CONFIG_TOP20 = "s_ad_top20percent";
    public static final String CONFIG_TOP30 = "s_ad_top30percent";
    public static final String CONFIG_TOP40 = "s_ad_top40percent";
    public static final String CONFIG_TOP50 = "s_ad_top50percent";
    /**
     * The same six percentile steps appear in the AdLTV event names in AdEvents.
     */
    public static final String CONFIG_TOP60 = "s_ad_top60percent";

    // Mediation platform config
    public static final String CONFIG_MEDIATION_PLATFORM = "ad_md_style";

    // SDK log level
    public static final String CONFIG_ADSDK_LOG_LEVEL = "adsdk_log_level";
}
