package com.calldorado.android.ui.debugDialogItems.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.calldorado.SdkHost;
import com.calldorado.android.R;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.callrecorder.AppStart;

@RunWith(RobolectricTestRunner.class)
public class WaterfallActivityTest {

    private static ViewPager zones(WaterfallActivity editor) {
        return editor.findViewById(R.id.activity_waterfall_vp);
    }

    @Test
    public void debugScreenOpensTheWaterfallEditorWhoseZonesAndNoFillFlagsAreKept() {
        Application app = SdkHost.start();
        AdLoadingService ads = Robolectric.setupService(AdLoadingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AdLoadingService.class), ads.onBind(null));
        DebugMain debug = Robolectric.buildActivity(DebugMain.class).setup().get();
        AppStart.idle();
        debug.getActionBar().setSelectedNavigationItem(2);
        AppStart.idle();
        SdkHost.tap(debug.findViewById(android.R.id.content), "Open Waterfall");
        ActivityController<WaterfallActivity> controller = Robolectric.buildActivity(WaterfallActivity.class,
                shadowOf(debug).getNextStartedActivity()).setup();
        WaterfallActivity editor = controller.get();
        AppStart.idle();
        assertEquals("aftercall_native", zones(editor).getAdapter().getPageTitle(0));
        SdkHost.tap(zones(editor), "No fill");

        shadowOf(editor).clickMenuItem(R.id.action_add_zone);
        AppStart.idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = add.findViewById(R.id.listView1);
        View interstitial = SdkHost.find(names, "aftercall_enter_interstitial");
        names.performItemClick(interstitial, names.indexOfChild(interstitial), 0);
        assertEquals(2, zones(editor).getAdapter().getCount());
        assertEquals(1, zones(editor).getCurrentItem());
        controller.pause().stop().destroy();

        SdkHost.start();
        editor = Robolectric.buildActivity(WaterfallActivity.class).setup().get();
        AppStart.idle();
        assertEquals(2, zones(editor).getAdapter().getCount());
        assertEquals("aftercall_enter_interstitial", zones(editor).getAdapter().getPageTitle(1));
        assertTrue(((CheckBox) SdkHost.find(zones(editor), "No fill")).isChecked());
    }
}
