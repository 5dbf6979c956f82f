package call.recorder.callrecorder.commons.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.adsdk.android.ads.OxAdSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.callrecorder.AppStart;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @After
    public void tearDown() {
        AppStart.restoreRemoteConfig();
    }

    /** After a fetch the ad mediation follows ad_md_style: 0 from the defaults file, 1 once a default says so. */
    @Test
    public void fetchSwitchesTheAdMediationByItsDefault() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.launch();
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        assertEquals(1, manager.getRemoteConfig().getLong("json_login_method"));
        manager.fetchConfig2();
        AppStart.idle();
        assertEquals(0, OxAdSdkManager.getInstance().getMediationPlatform(app));

        AppStart.remoteConfig("ad_md_style", 1);
        shadowOf(app).clearBroadcastIntents();
        manager.fetchConfig2();
        AppStart.idle();
        assertEquals(1, OxAdSdkManager.getInstance().getMediationPlatform(app));
        assertEquals("com.common.config.ACTION_UPDATE_CONFIG", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
