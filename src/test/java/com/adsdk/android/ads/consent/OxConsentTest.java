package com.adsdk.android.ads.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.adsdk.android.ads.AdEventLog;
import com.adsdk.android.ads.manager.MaxAdSdkManager;
import com.applovin.sdk.AppLovinPrivacySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.modules.settings.AboutActivity;

/** The ad consent screens, for a user in Germany (the SDK reports that consent applies there). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class OxConsentTest {

    private Application app;
    private OxAdSdkConsentManager manager;

    @Before
    public void userInTheEea() {
        app = RuntimeEnvironment.getApplication();
        AppStart.remoteConfig("adsdk_log_level", 2);
        // as in a new process: the SDK starts in the user's country, no choice is stored yet
        manager = OxAdSdkConsentManager.getInstance(app);
        manager.getSharedPreferences().edit().clear().commit();
        MaxAdSdkManager.getInstance().initialize(app, null);
        AppStart.idle();
    }

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
        manager.getSharedPreferences().edit().clear().commit();
        Locale.setDefault(Locale.US);
        MaxAdSdkManager.getInstance().initialize(app, null);
        AppStart.idle();
    }

    /** The screen of this type that the app started (passing over others), set up. */
    private static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = AppStart.started(type);
        assertNotNull(type.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void close(ActivityController<ConsentActivity> consent) {
        assertTrue(consent.get().isFinishing());
        consent.pause().stop().destroy();
        AppStart.idle();
    }

    @Test
    public void mainScreenAsksAndSaveGivesConsentToTheSdk() {
        MainActivity main = AppStart.launch();
        AppStart.advance(500);
        ActivityController<ConsentActivity> consent = started(ConsentActivity.class);
        CheckBox box = consent.get().findViewById(R.id.ox_consent_checkbox);
        assertTrue(box.isChecked());
        consent.get().findViewById(R.id.ox_consent_save).performClick();
        close(consent);

        assertTrue(manager.isConsentAccept());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app));
        assertFalse(main.isFinishing());
        assertFalse(manager.isSupportedGDPR());
        assertEquals(1, AdEventLog.named("show_sdk_consent_option").size());
        assertEquals(1, AdEventLog.named("click_sdk_consent_save_accept").size());
        assertEquals(1, AdEventLog.named("consent_gdpr_yes").size());
    }

    @Test
    public void backWithoutAChoiceLeavesItUnknownAndClosesTheMainScreen() {
        MainActivity main = AppStart.launch();
        AppStart.advance(500);
        ActivityController<ConsentActivity> consent = started(ConsentActivity.class);
        consent.get().onBackPressed();
        close(consent);

        assertTrue(manager.isConsentUnset());
        assertTrue(main.isFinishing());
        assertEquals(1, AdEventLog.named("click_sdk_consent_back_key").size());
        assertEquals(1, AdEventLog.named("consent_gdpr_no").size());
    }

    @Test
    public void aboutRowOpensConsentAndUncheckedSaveWithdrawsIt() {
        // the user accepted before
        manager.getSharedPreferences().edit().putInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING, 1).commit();
        AppLovinPrivacySettings.setHasUserConsent(true, app);
        MainActivity main = AppStart.launch();
        AppStart.advance(500);
        MainTabs.open(main, 4, MineFragment.class).getView().findViewById(R.id.item_about).performClick();
        AboutActivity about = started(AboutActivity.class).get();
        View row = about.findViewById(R.id.gdpr_layout);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();

        ActivityController<ConsentActivity> consent = started(ConsentActivity.class);
        CheckBox box = consent.get().findViewById(R.id.ox_consent_checkbox);
        assertTrue(box.isChecked());
        box.performClick();
        consent.get().findViewById(R.id.ox_consent_save).performClick();
        close(consent);

        assertTrue(manager.isConsentReject());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app));
        assertNotNull(AdEventLog.named("click_sdk_consent_save_reject").get(0));
        assertEquals(1, AdEventLog.named("consent_gdpr_no").size());
    }
}
