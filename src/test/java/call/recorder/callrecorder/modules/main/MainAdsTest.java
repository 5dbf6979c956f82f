package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adsdk.android.ads.AdEventLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.banner.AdmobBannerAdHelper;
import com.adsdk.android.ads.banner.OxBannerAdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;

/**
 * The main screen's banner and the dial pad's native ad. As shipped, AdConfig.isInterstitialAdAllowed
 * is true for everyone, so MainActivity.setUpBannerAd() and FragmentDial keep their ads off; the
 * tests then run the ad code that those gates would open, with the app's own listeners and views.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAdsTest {

    @Before
    public void basicAdEvents() {
        AppStart.remoteConfig("adsdk_log_level", 1);
    }

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
    }

    /** The banner as setUpBannerAd() sets it up for a user who gets ads; the load ends in no fill. */
    private static void loadMainBanner(MainActivity main) {
        main.findViewById(R.id.main_banner_layout).setVisibility(View.VISIBLE);
        main.bannerAdHelper = OxBannerAdHelper.createAd(main,
                OxAdSdkManager.getInstance().getMediationPlatform(main) == 0 ? "YOUR_BANNER_AD_UNIT_ID"
                        : "ca-app-pub-0000000000000000/0000000000");
        main.bannerAdHelper.setAdListener(new MainBannerAdListener(main));
        main.bannerAdHelper.loadAd();
        AppStart.idle();
    }

    @Test
    public void mainBannerFallsBackToTheSubscriptionStripOnNoFill() {
        MainActivity main = AppStart.launch();
        AppStart.advance(500);
        // the ad gate as shipped: no banner row
        assertEquals(View.GONE, main.findViewById(R.id.main_banner_layout).getVisibility());

        loadMainBanner(main);
        assertEquals(View.VISIBLE, main.fallbackAdLayout.getVisibility());
        assertEquals(View.GONE, main.bannerContainer.getVisibility());
        assertFalse(main.adLoaded);
        List<String> request = AdEventLog.named("Ad_Request");
        assertEquals(1, request.size());
        assertTrue(request.get(0), request.get(0).contains("AdFormat=banner"));
        assertTrue(request.get(0), request.get(0).contains("AdUnitId=YOUR_BANNER_AD_UNIT_ID"));
        List<String> failed = AdEventLog.named("Ad_Failed");
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).contains("Error=No Fill"));

        // asking to show it anyway is logged with the reason
        main.bannerAdHelper.showAd(main.bannerContainer, "ACR_B_all");
        List<String> show = AdEventLog.named("Ad_Show");
        assertEquals(1, show.size());
        assertTrue(show.get(0), show.get(0).contains("Limitation=Ad Not Ready Reason: Ad load failed"));
        assertTrue(show.get(0), show.get(0).contains("Placement=ACR_B_all"));
    }

    @Test
    public void remoteConfigSwitchesTheAdsToAdMob() {
        MainActivity main = AppStart.launch();
        assertEquals(0, OxAdSdkManager.getInstance().getMediationPlatform(main));

        AppStart.remoteConfig("adsdk_log_level", 1, "ad_md_style", 1);
        RemoteConfigManager.getInstance().fetchConfig2();
        AppStart.idle();
        assertEquals(1, OxAdSdkManager.getInstance().getMediationPlatform(main));
        assertTrue(OxAdSdkManager.getInstance().isSdkInitialed());

        loadMainBanner(main);
        assertTrue(main.bannerAdHelper instanceof AdmobBannerAdHelper);
        assertEquals(View.VISIBLE, main.fallbackAdLayout.getVisibility());
        assertEquals(View.GONE, main.bannerContainer.getVisibility());
        assertTrue(AdEventLog.named("Ad_Request").get(0).contains("AdUnitId=ca-app-pub-0000000000000000/0000000000"));
        assertEquals(1, AdEventLog.named("Ad_Failed").size());
    }

    @Test
    public void dialPadNativeAdIsRequestedAndItsRowHiddenOnNoFill() throws Exception {
        MainActivity main = AppStart.launch();
        FragmentDial dial = MainTabs.open(main, 1, FragmentDial.class);
        View adLayout = dial.getView().findViewById(R.id.ad_layout);
        // the ad gate as shipped keeps the row's space, empty
        assertEquals(View.INVISIBLE, adLayout.getVisibility());
        assertTrue(AdEventLog.named("Ad_Request").isEmpty());

        Method loadAd = FragmentDial.class.getDeclaredMethod("loadAd");
        loadAd.setAccessible(true);
        loadAd.invoke(dial);
        AppStart.idle();
        assertEquals(View.GONE, adLayout.getVisibility());
        List<String> request = AdEventLog.named("Ad_Request");
        assertEquals(1, request.size());
        assertTrue(request.get(0), request.get(0).contains("AdFormat=native"));
        assertTrue(request.get(0), request.get(0).contains("AdUnitId=bc0846764e9436b3"));
        assertEquals(1, AdEventLog.named("Ad_Failed").size());
    }
}
