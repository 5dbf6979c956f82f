package com.adsdk.android.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.AdEventLog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.sdk.AppLovinSdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.callrecorder.AppStart;

/** Ad revenue: each paid impression, the day's total against the LTV thresholds, the 0.01 sums. */
@RunWith(RobolectricTestRunner.class)
public class OxAdValueUtilsTest {

    @Before
    public void thresholdsAndNoLifecycleEvents() {
        // level 0 keeps the lifecycle events back; value events always go out
        AppStart.remoteConfig("adsdk_log_level", 0,
                "s_ad_top10percent", 0.4, "s_ad_top20percent", 0.3, "s_ad_top30percent", 0.2,
                "s_ad_top40percent", 0.1, "s_ad_top50percent", 0.08, "s_ad_top60percent", 0.05);
    }

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
    }

    /** A paid impression as MAX's revenue listener reports it. */
    private static void paidImpression(final double revenue) {
        OxAdValueUtils.logMaxImpressionRevenue(new MaxAd() {
            public MaxAdFormat getFormat() {
                return MaxAdFormat.BANNER;
            }

            public AppLovinSdkUtils.Size getSize() {
                return null;
            }

            public String getAdUnitId() {
                return "banner-unit";
            }

            public String getNetworkName() {
                return "AppLovin";
            }

            public String getNetworkPlacement() {
                return "p1";
            }

            public String getCreativeId() {
                return "c1";
            }

            public String getPlacement() {
                return "ACR_B_all";
            }

            public double getRevenue() {
                return revenue;
            }

            public MaxAdWaterfallInfo getWaterfall() {
                return null;
            }
        });
    }

    private static int count(String event) {
        return AdEventLog.named(event).size();
    }

    @Test
    public void dayRevenuePastAThresholdLogsItsLtvEventOnceADay() {
        paidImpression(0.004);
        assertEquals(1, count("Ad_Impression_Revenue"));
        assertTrue(AdEventLog.named("Ad_Impression_Revenue").get(0).contains("adformat=Banner"));
        assertEquals(0, count("Total_Ads_Revenue_001"));
        assertEquals(0, count("AdLTV_OneDay_Top60Percent"));

        paidImpression(0.05);   // day 0.054: past top60; sum 0.054 reported
        assertEquals(1, count("AdLTV_OneDay_Top60Percent"));
        assertEquals(0, count("AdLTV_OneDay_Top50Percent"));
        assertEquals(1, count("Total_Ads_Revenue_001"));

        paidImpression(0.03);   // day 0.084: past top50, top60 not again
        assertEquals(1, count("AdLTV_OneDay_Top60Percent"));
        assertEquals(1, count("AdLTV_OneDay_Top50Percent"));
        assertEquals(0, count("AdLTV_OneDay_Top40Percent"));
        assertEquals(2, count("Total_Ads_Revenue_001"));
        assertEquals(0, count("Ad_Request"));

        // the next day the total starts again and the tiers may fire again
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        long dayStart = prefs.getLong(OxAdValueUtils.PREF_IAA_LAST_TIME, 0);
        prefs.edit().putLong(OxAdValueUtils.PREF_IAA_LAST_TIME, dayStart - 24L * 3600 * 1000).commit();
        paidImpression(0.06);
        assertEquals(2, count("AdLTV_OneDay_Top60Percent"));
        assertEquals(1, count("AdLTV_OneDay_Top50Percent"));
        assertEquals(4, count("Ad_Impression_Revenue"));
    }
}
