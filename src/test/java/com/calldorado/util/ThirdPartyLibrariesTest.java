package com.calldorado.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.calldorado.Calldorado;
import com.calldorado.SdkHost;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.p3group.insight.InsightCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLibrariesTest {

    @Test
    public void p3RunsOnlyWhileTheServerEnablesItAndItsConditionsAreAccepted() {
        Application app = SdkHost.start();
        app.getSharedPreferences(ClientConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("p3FromServer", true).putString("p3Conditions", "2,5").commit();
        ClientConfig config = CalldoradoApplication.getInstance(app).getClientConfig();
        config.setAcceptedConditions("2");
        Calldorado.initialize(app, null);
        assertFalse(InsightCore.getVoiceServiceEnabled());

        config.setAcceptedConditions("2,5");
        new ThirdPartyLibraries(app, config).initP3();
        assertTrue(InsightCore.isInitialized());
        assertTrue(InsightCore.getVoiceServiceEnabled());
        assertTrue(InsightCore.getTrafficAnalyzerEnabled());

        config.setAcceptedConditions("5");
        new ThirdPartyLibraries(app, config).initP3();
        assertFalse(InsightCore.getVoiceServiceEnabled());
        assertFalse(InsightCore.getTrafficAnalyzerEnabled());
    }
}
