package com.calldorado.android.actionreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calldorado.Calldorado;
import com.calldorado.SdkHost;
import com.calldorado.android.CalldoradoJobSchedulerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import call.recorder.callrecorder.AppStart;

@RunWith(RobolectricTestRunner.class)
public class CalldoradoCdoidReceiverTest {

    private static void cdoid(Application app, String sender, String version) {
        app.sendBroadcast(new Intent("com.calldorado.android.intent.CDOID")
                .putExtra("CALLDORADO_PACKAGES_EXTRA_5", version)
                .putExtra("CALLDORADO_PACKAGES_EXTRA_6", sender));
        AppStart.idle();
    }

    @Test
    public void keepAliveJobListensForOtherAppsCdoidButIgnoresItsOwn() {
        Application app = SdkHost.start();
        Calldorado.initialize(app, null);
        Intent job = AppStart.started(CalldoradoJobSchedulerService.class);
        assertEquals("calldorado_tag", job.getStringExtra("com.firebase.jobdispatcher.TAG"));
        ServiceController<CalldoradoJobSchedulerService> service =
                Robolectric.buildService(CalldoradoJobSchedulerService.class, job).create().startCommand(0, 1);
        SharedPreferences seen = app.getSharedPreferences("calldorado.cdoid", Context.MODE_PRIVATE);

        cdoid(app, app.getPackageName(), "7.0");
        assertNull(seen.getString("otherSdkVersion", null));

        cdoid(app, "com.example.dialer", "5.2");
        assertEquals("5.2", seen.getString("otherSdkVersion", null));

        service.destroy();
        cdoid(app, "com.example.dialer", "6.0");
        assertEquals("5.2", seen.getString("otherSdkVersion", null));
    }
}
