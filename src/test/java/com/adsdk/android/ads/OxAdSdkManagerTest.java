package com.adsdk.android.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxDebuggerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.modules.settings.AboutActivity;

/** The mediation debugger, reached from the About screen as a tester reaches it. */
@RunWith(RobolectricTestRunner.class)
public class OxAdSdkManagerTest {

    @Before
    public void setUp() {
        AppStart.freshProcess();
    }

    private static void hold(View view, long millis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.advance(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void holdingTheAboutLogoOpensTheMaxMediationDebugger() {
        MainActivity main = AppStart.launch();
        MainTabs.open(main, 4, MineFragment.class).getView().findViewById(R.id.item_about).performClick();
        AboutActivity about = AppStart.follow(main, AboutActivity.class);
        View logo = about.findViewById(R.id.logo);

        hold(logo, 3000);
        assertNull(AppStart.started(MaxDebuggerActivity.class));
        hold(logo, 15000);
        Intent debugger = AppStart.started(MaxDebuggerActivity.class);
        assertNotNull(debugger);
        ViewGroup content = Robolectric.buildActivity(MaxDebuggerActivity.class, debugger).setup().get()
                .findViewById(android.R.id.content);
        TextView screen = (TextView) content.getChildAt(0);
        assertTrue(screen.getText().toString().startsWith("MAX Mediation Debugger"));
    }
}
