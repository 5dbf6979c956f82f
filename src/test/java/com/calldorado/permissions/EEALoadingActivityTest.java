package com.calldorado.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.SdkHost;
import com.calldorado.android.CalldoradoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EEALoadingActivityTest {

    @Test
    public void offlineStartShowsTheLoadingScreenWhoseRetryInitializesOnceOnlineAndOpensTheOptIn() {
        Application app = SdkHost.start();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Calldorado.initialize(app, null);
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(EEALoadingActivity.class.getName(), loading.getComponent().getClassName());

        ActivityController<EEALoadingActivity> controller = Robolectric.buildActivity(EEALoadingActivity.class, loading).setup();
        try {
            View screen = controller.get().findViewById(android.R.id.content);
            assertTrue(SdkHost.texts(screen).contains("Try again"));
            assertFalse(SdkHost.texts(screen).contains("Loading…"));
            SdkHost.tap(screen, "Try again");
            assertNull(shadowOf(app).getNextStartedActivity());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            SdkHost.tap(screen, "Try again");
            assertTrue(CalldoradoApplication.getInstance(app).getClientConfig().isSdkInitialized());
            assertTrue(SdkHost.texts(screen).contains("Loading…"));
            Intent again = shadowOf(app).getNextStartedActivity();
            EEALoadingActivity next = Robolectric.buildActivity(EEALoadingActivity.class, again).create().get();
            assertEquals(DynamicOptIn.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
            assertTrue(next.isFinishing());
        } finally {
            controller.pause();
        }
    }
}
