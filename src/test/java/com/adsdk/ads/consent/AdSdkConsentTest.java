package com.adsdk.ads.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.adsdk.ads.OldAdSdk;
import com.adsdk.android.ads.AdEventLog;
import com.amazon.device.ads.AdRegistration;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import io.presage.Presage;

/** The older SDK's consent screens, and the demand SDKs that hear the choice. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkConsentTest {

    @After
    public void clearWaterfalls() {
        AdServer.clear();
    }

    private static ActivityController<ConsentActivity> screen(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConsentActivity.class, intent).setup();
    }

    private static void close(ActivityController<ConsentActivity> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        AppStart.idle();
    }

    @Test
    public void privacyAcceptGoesToMoPubFyberAndAps() {
        Context app = OldAdSdk.start();
        assertTrue(MoPub.isSdkInitialized());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdSdkConsentManager consent = new AdSdkConsentManager();
        consent.init(app);
        assertTrue(consent.isConsentUnset());

        consent.showPrivacyDialog(host);
        ActivityController<ConsentActivity> screen = screen(host);
        String text = ((TextView) screen.get().findViewById(R.id.ad_sdk_consent_privacy_content)).getText().toString();
        assertTrue(text, text.contains(app.getApplicationInfo().loadLabel(app.getPackageManager())));
        screen.get().findViewById(R.id.ad_sdk_consent_privacy_accept).performClick();
        close(screen);

        assertTrue(consent.isConsentAccept());
        assertEquals(ConsentStatus.EXPLICIT_YES, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        assertEquals(Boolean.TRUE, InneractiveAdManager.getGdprConsent());
        assertEquals(AdRegistration.ConsentStatus.EXPLICIT_YES, AdRegistration.getConsentStatus());
        assertEquals(1, AdEventLog.named("click_sdk_consent_accept").size());
    }

    @Test
    public void oguryStyleAsksOguryAndTheBuiltInStyleShowsTheConsentScreen() {
        Context app = OldAdSdk.start();
        // Ogury's app id comes with its config line in a waterfall
        Map<String, String> ogury = new HashMap<>();
        ogury.put("appId", "ogury-5");
        AdServer.setWaterfall("ogury-config", Collections.singletonList(
                new AdServer.Entry("com.mopub.mobileads.OguryConfigCustomBanner", ogury)));
        MoPubView config = new MoPubView(app);
        config.setAdUnitId("ogury-config");
        config.loadAd();
        AppStart.idle();
        assertEquals("ogury-5", Presage.getInstance().getAssetKey());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdSdkConsentManager consent = new AdSdkConsentManager();
        consent.init(app);
        // Ogury's form comes from its server: the request fails and no screen opens
        consent.showConsentDialog(host, 1);
        AppStart.idle();
        assertNull(shadowOf(host).getNextStartedActivity());

        consent.showConsentDialog(host, 0);
        ActivityController<ConsentActivity> screen = screen(host);
        CheckBox box = screen.get().findViewById(R.id.ad_sdk_consent_consent_cb);
        assertTrue(box.isChecked());
        box.performClick();
        screen.get().findViewById(R.id.ad_sdk_consent_consent_save).performClick();
        close(screen);

        assertTrue(consent.isConsentReject());
        assertFalse(consent.isConsentAccept());
        assertEquals(ConsentStatus.EXPLICIT_NO, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        assertEquals(AdRegistration.ConsentStatus.EXPLICIT_NO, AdRegistration.getConsentStatus());
        assertEquals(1, AdEventLog.named("click_sdk_consent_save_reject").size());
    }
}
