package com.adsdk.android.ads.interstitial;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

import call.recorder.callrecorder.AppStart;

/** Interstitials: every load ends in no fill, and the helpers retry with growing delays. */
@RunWith(RobolectricTestRunner.class)
public class OxInterstitialAdHelperTest {

    private Activity activity;
    private final int[] failures = new int[1];

    @Before
    public void setUp() {
        AppStart.remoteConfig("adsdk_log_level", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
    }

    private OxInterstitialAdHelper load(String unit) {
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, unit);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoadFailed(String errorCode, String adapterError) {
                failures[0]++;
            }
        });
        ad.loadAd("ACR_I");
        AppStart.idle();
        return ad;
    }

    @Test
    public void maxRetriesWithDoublingDelaysUntilDestroyed() {
        OxInterstitialAdHelper ad = load("inter-unit");
        assertTrue(ad instanceof MaxInterstitialAdHelper);
        assertEquals(1, failures[0]);
        AppStart.advance(1999);
        assertEquals(1, failures[0]);
        AppStart.advance(1);
        assertEquals(2, failures[0]);
        AppStart.advance(4000);
        assertEquals(3, failures[0]);
        assertEquals(3, AdEventLog.named("Ad_Failed").size());

        ad.showAd("ACR_I");
        List<String> show = AdEventLog.named("Ad_Show");
        assertEquals(1, show.size());
        assertTrue(show.get(0), show.get(0).contains("Limitation=Ad Not Ready, Reason: Ad load failed"));
        assertTrue(AdEventLog.named("Ad_Showing").isEmpty());

        ad.destroyAd();
        AppStart.advance(120000);
        assertEquals(3, failures[0]);
    }

    @Test
    public void adMobGivesUpAfterSixRetries() {
        OxAdSdkManager.getInstance().switchMediationPlatform(activity, 1, () -> {
        });
        AppStart.idle();
        OxInterstitialAdHelper ad = load("ca-app-pub-0000000000000000/1111111111");
        assertTrue(ad instanceof AdmobInterstitialAdHelper);
        // retries after 2, 4, 8, 16, 32 and 64 s
        AppStart.advance(2000 + 4000 + 8000 + 16000 + 32000 + 63000);
        assertEquals(6, failures[0]);
        AppStart.advance(1000);
        assertEquals(7, failures[0]);
        AppStart.advance(600000);
        assertEquals(7, failures[0]);
        assertEquals(7, AdEventLog.named("Ad_Request").size());
        ad.destroyAd();
    }
}
