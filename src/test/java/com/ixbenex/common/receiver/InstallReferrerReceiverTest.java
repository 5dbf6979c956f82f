package com.ixbenex.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.adsdk.android.ads.AdEventLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.audience.AudienceTypeReader;
import call.recorder.callrecorder.util.AdConfig;

/** Play's install referrer decides the audience, and the after-call full-screen ad waits per audience. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    private static final String HOURS_PER_AUDIENCE = "{\"key\":\"full\",\"gp\":48,\"ad\":24,\"app\":0,\"thr\":72}";

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
    }

    private static void install(Context context, String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName());
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        context.sendBroadcast(intent);
        AppStart.idle();
    }

    @Test
    public void referrerStoresTheAudienceThatTheFullAdThresholdReads() {
        Context context = RuntimeEnvironment.getApplication();
        AppStart.remoteConfig("json_call_result_full_ad_channel_info", HOURS_PER_AUDIENCE);
        PreferenceStore.putValue(context, "pref_call_full_ad_enable", false);
        // no referrer: organic by default, 48 hours not yet passed
        install(context, null);
        assertEquals(1, AdEventLog.named("install_no_referrer").size());
        assertEquals(10001, AudienceTypeReader.readAudienceType(context));
        assertFalse(AdConfig.isFullAdEnabled(context));

        install(context, "utm_source%3Dappcross%26utm_medium%3Drecommend%26utm_campaign%3Dacr");
        assertEquals(10002, AudienceTypeReader.readAudienceType(context));
        assertEquals(10002, InstallReferrerReceiver.getAudienceType(context));
        assertEquals(1, AdEventLog.named("AUDIENCES_APPCROSS").size());
        assertTrue(AdEventLog.named("install_with_referrer").get(0).contains("utm_campaign=acr"));
        // app-cross installs get the full-screen ad at once (0 hours)
        assertTrue(AdConfig.isFullAdEnabled(context));

        install(context, "utm_source=google&utm_medium=cpc&campaignid=123&campaigntype=search");
        assertEquals(10003, AudienceTypeReader.readAudienceType(context));
        install(context, "utm_source=google-play&utm_medium=organic");
        assertEquals(10001, AudienceTypeReader.readAudienceType(context));
    }
}
