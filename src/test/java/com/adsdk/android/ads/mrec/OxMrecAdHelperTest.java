package com.adsdk.android.ads.mrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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

/** MREC ads in a host activity's container, on MAX and on AdMob: the load ends in no fill. */
@RunWith(RobolectricTestRunner.class)
public class OxMrecAdHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppStart.remoteConfig("adsdk_log_level", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
    }

    @Test
    public void noFillIsReportedAndTheContainerHoldsOnlyTheAdViewUntilHidden() {
        for (int platform = 0; platform <= 1; platform++) {
            OxAdSdkManager.getInstance().switchMediationPlatform(activity, platform, () -> {
            });
            AppStart.idle();
            String unit = "mrec-unit-" + platform;
            OxMrecAdHelper ad = OxMrecAdHelper.createAd(activity, unit);
            assertEquals(platform == 0 ? MaxMrecAdHelper.class : AdMobMrecAdHelper.class, ad.getClass());
            List<String> calls = new ArrayList<>();
            ad.setAdListener(new MrecAdListener() {
                @Override
                public void onAdLoaded() {
                    calls.add("loaded");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, String error) {
                    calls.add(adUnitId + ": " + error);
                }
            });
            ad.loadAd("ACR_M");
            AppStart.idle();
            assertEquals(Collections.singletonList(unit + (platform == 0 ? ": No Fill" : ": No fill.")), calls);
            String failed = AdEventLog.named("Ad_Failed").get(platform);
            assertTrue(failed, failed.contains("AdFormat=mrec") && failed.contains("Placement=ACR_M"));

            FrameLayout container = new FrameLayout(activity);
            container.addView(new TextView(activity));
            ad.showAd(container, "ACR_M");
            assertEquals(1, container.getChildCount());
            View adView = container.getChildAt(0);
            assertEquals(View.VISIBLE, adView.getVisibility());
            String show = AdEventLog.named("Ad_Show").get(2 * platform);
            assertTrue(show, show.contains("Limitation=Ad Not Ready, Reason: Ad load failed"));
            assertEquals(platform + 1, AdEventLog.named("Ad_Showing").size());

            ad.hidAd();
            assertEquals(View.GONE, adView.getVisibility());
            ad.showAd(container, "ACR_M");
            assertSame(adView, container.getChildAt(0));
            assertEquals(View.VISIBLE, adView.getVisibility());
            assertEquals(platform + 1, AdEventLog.named("Ad_Showing").size());
            ad.destroyAd();
        }
    }
}
