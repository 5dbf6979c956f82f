package com.calldorado.android.ad.adaptor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calldorado.Calldorado;
import com.calldorado.SdkHost;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.callrecorder.AppStart;

@RunWith(RobolectricTestRunner.class)
public class FlurryLoaderTest {

    @Test
    public void flurryInTheAftercallWaterfallEndsInNoFillOrIsSkippedWhenTheDebugDialogForcesNoFill() {
        Application app = SdkHost.start();
        app.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE).edit().putString("adZones",
                "[{\"name\":\"aftercall_native\",\"waterfall\":[{\"provider\":\"flurry\",\"apiKey\":\"KEY\",\"adUnitId\":\"aftercall\"}]}]")
                .commit();
        Calldorado.initialize(app, null);
        Intent start = AppStart.started(AdLoadingService.class);
        ServiceController<AdLoadingService> ads = Robolectric.buildService(AdLoadingService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AdLoadingService.class),
                ads.get().onBind(start));
        DebugMain debug = Robolectric.buildActivity(DebugMain.class).setup().get();
        AppStart.idle();
        View screen = debug.findViewById(android.R.id.content);
        assertTrue(SdkHost.texts(screen).contains("Flurry: Not requested\n"));

        ads.startCommand(0, 1);
        AppStart.idle();
        assertTrue(SdkHost.texts(screen).contains("Flurry: nofill: FETCH\n"));

        debug.getActionBar().setSelectedNavigationItem(3);
        AppStart.idle();
        SdkHost.tap(screen, "Open Ad queue");
        AppStart.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(SdkHost.texts(dialog).contains("Buffersize = 1"));
        ViewGroup forceNoFill = (ViewGroup) SdkHost.find(dialog, "Force nofill").getParent();
        forceNoFill.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        debug.getActionBar().setSelectedNavigationItem(0);
        ads.startCommand(0, 2);
        AppStart.idle();
        assertTrue(SdkHost.texts(screen).contains("Flurry: nofill\n"));
    }
}
