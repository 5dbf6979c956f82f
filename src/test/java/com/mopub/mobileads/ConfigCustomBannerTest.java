package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adsdk.ads.OldAdSdk;
import com.adsdk.android.ads.AdEventLog;
import com.adsdk.aps.ApsConfigManager;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.mopub.network.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import call.recorder.callrecorder.AppStart;

/**
 * MoPub custom events named by a waterfall: the config-only banners set up their SDKs and report
 * INTERNAL_ERROR, and a banner unit with an APS slot asks Amazon for a bid before its waterfall.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCustomBannerTest {

    @After
    public void clearWaterfalls() {
        AdServer.clear();
    }

    private static Map<String, String> extras(String... keyValues) {
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            extras.put(keyValues[i], keyValues[i + 1]);
        }
        return extras;
    }

    /** Loads a banner of the ad unit; the errors the listener heard. */
    private static List<MoPubErrorCode> load(Context context, String unit) {
        final List<MoPubErrorCode> errors = new ArrayList<>();
        MoPubView banner = new MoPubView(context);
        banner.setAdUnitId(unit);
        banner.setBannerAdListener(new MoPubView.BannerAdListener() {
            public void onBannerLoaded(MoPubView b) {
                throw new AssertionError("no banner loads here");
            }

            public void onBannerFailed(MoPubView b, MoPubErrorCode errorCode) {
                errors.add(errorCode);
            }

            public void onBannerClicked(MoPubView b) {
            }

            public void onBannerExpanded(MoPubView b) {
            }

            public void onBannerCollapsed(MoPubView b) {
            }
        });
        banner.loadAd();
        AppStart.advance(2000);
        assertEquals(0, banner.getChildCount());
        return errors;
    }

    @Test
    public void configBannersApplyTheirSettingsAndTheApsSlotIsBidFirst() {
        Context context = OldAdSdk.start();
        AdServer.setWaterfall("config-unit", Arrays.asList(
                new AdServer.Entry("com.criteo.mediation.mopub.CriteoConfigCustomBanner",
                        extras("appId", "criteo-7", "BannerIds", "b1,b2", "MrecIds", "m1", "placement_id", "criteo-line")),
                new AdServer.Entry("com.mopub.mobileads.ApsConfigCustomBanner",
                        extras("appId", "aps-app", "mopubId", "banner-unit", "slotId", "aps-slot-1", "timeout", "500",
                                "placement_id", "aps-line")),
                new AdServer.Entry("com.miterix.api.ads.mediations.InnneractiveConfigCustomBanner",
                        extras("appId", "fyber-9"))));
        assertEquals(Arrays.asList(MoPubErrorCode.INTERNAL_ERROR), load(context, "config-unit"));

        List<AdUnit> units = Criteo.getInstance().getAdUnits();
        assertEquals(3, units.size());
        assertEquals("m1", units.get(2).getAdUnitId());
        assertEquals(300, ((BannerAdUnit) units.get(2)).getSize().getWidth());
        assertEquals("aps-slot-1", ApsConfigManager.getInstance().getApsIdByMopubId("banner-unit"));
        assertEquals("500", ApsConfigManager.getInstance().getTimeoutByMopubId("banner-unit"));
        assertEquals("fyber-9", InneractiveAdManager.getAppId());
        // each line tried is counted
        List<String> requests = AdEventLog.named("ad_request_unit");
        assertEquals(3, requests.size());
        assertTrue(requests.get(1), requests.get(1).contains("sid=aps-line"));

        // the configured unit: APS answers no fill, then the (empty) waterfall does
        assertEquals(Arrays.asList(MoPubErrorCode.NO_FILL), load(context, "banner-unit"));
        List<String> aps = AdEventLog.named("Load_aps_banner_failed");
        assertEquals(1, aps.size());
        assertTrue(aps.get(0), aps.get(0).contains("error=NO_FILL"));
    }
}
