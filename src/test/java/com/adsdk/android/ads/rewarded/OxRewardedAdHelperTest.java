package com.adsdk.android.ads.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adsdk.android.ads.AdEventLog;
import com.adsdk.android.ads.OxAdSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import call.recorder.callrecorder.AppStart;

/** Rewarded ads as a host activity uses them: every load ends in no fill, so no reward is given. */
@RunWith(RobolectricTestRunner.class)
public class OxRewardedAdHelperTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppStart.remoteConfig("adsdk_log_level", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
    }

    private OxRewardedAdHelper load(String unit) {
        OxRewardedAdHelper ad = OxRewardedAdHelper.createAd(activity, unit);
        ad.setAdListener(new RewardedAdListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String error) {
                calls.add(adUnitId + ": " + error);
            }

            @Override
            public void onUserRewarded(AdReward reward) {
                calls.add("rewarded");
            }
        });
        ad.loadAd("ACR_R");
        AppStart.idle();
        return ad;
    }

    @Test
    public void noFillIsReportedRetriedAndShowsNothing() {
        OxRewardedAdHelper max = load("rewarded-unit");
        assertTrue(max instanceof MaxRewardedAdHelper);
        assertEquals(Collections.singletonList("rewarded-unit: No Fill"), calls);
        List<String> request = AdEventLog.named("Ad_Request");
        assertEquals(1, request.size());
        assertTrue(request.get(0), request.get(0).contains("AdFormat=rewarded"));
        assertTrue(request.get(0), request.get(0).contains("Placement=ACR_R"));
        // MAX retries after 2, 4, ... seconds, at most 64 s apart, until destroyed
        AppStart.advance(1999);
        assertEquals(1, calls.size());
        AppStart.advance(1 + 4000 + 8000 + 16000 + 32000 + 64000 + 64000);
        assertEquals(8, calls.size());
        assertEquals(8, AdEventLog.named("Ad_Failed").size());

        assertFalse(max.isReady());
        max.showAd("ACR_R");
        List<String> show = AdEventLog.named("Ad_Show");
        assertEquals(1, show.size());
        assertTrue(show.get(0), show.get(0).contains("Limitation=Ad Not Ready, Reason: Ad load failed"));
        assertTrue(AdEventLog.named("Ad_Showing").isEmpty());
        assertTrue(AdEventLog.named("Ad_GottenCredit").isEmpty());
        max.destroyAd();
        AppStart.advance(600000);
        assertEquals(8, calls.size());

        // AdMob: each retry is a new request, six at most (after 2, 4, 8, 16, 32 and 64 s)
        calls.clear();
        OxAdSdkManager.getInstance().switchMediationPlatform(activity, 1, () -> {
        });
        AppStart.idle();
        OxRewardedAdHelper adMob = load("ca-app-pub-0000000000000000/2222222222");
        assertTrue(adMob instanceof AdmobRewardedAdHelper);
        AppStart.advance(600000);
        assertEquals(7, calls.size());
        assertEquals("ca-app-pub-0000000000000000/2222222222: No fill.", calls.get(6));
        assertEquals(1 + 7, AdEventLog.named("Ad_Request").size());
        adMob.destroyAd();
    }
}
