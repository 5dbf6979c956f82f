package com.adsdk.android.ads.adPlacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adsdk.android.ads.AdEventLog;
import com.adsdk.android.ads.nativead.ViewBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;

/** A list with native ad rows placed by OxListViewAdapter. */
@RunWith(RobolectricTestRunner.class)
public class OxListViewAdapterTest {

    @Before
    public void basicAdEvents() {
        AppStart.remoteConfig("adsdk_log_level", 1);
    }

    @After
    public void restore() {
        AppStart.restoreRemoteConfig();
    }

    @Test
    public void adRowsAskForAdsAndStayEmptyWhileNoneFills() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c", "d", "e", "f"});
        OxAdPlacerSettings settings = new OxAdPlacerSettings("list-native-unit").setPlacement("ACR_list")
                .addFixedPosition(1).enableRepeatingPositions(3)
                .setViewBinder(new ViewBinder.Builder().setLayoutId(R.layout.record_detail_native_ad_view)
                        .setTitleId(R.id.ad_title).setBodyId(R.id.ad_desc).setIconId(R.id.ad_icon)
                        .setActionId(R.id.call_to_action).setOptionViewId(R.id.ad_choice).build());
        OxListViewAdapter adapter = new OxListViewAdapter(settings, items, activity);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        AppStart.advance(100);

        List<String> requests = AdEventLog.named("Ad_Request");
        assertTrue(AdEventLog.events().toString(), requests.size() >= 1);
        assertTrue(requests.get(0), requests.get(0).contains("AdUnitId=list-native-unit"));
        assertTrue(requests.get(0), requests.get(0).contains("Placement=ACR_list"));
        assertEquals(requests.size(), AdEventLog.named("Ad_Failed").size());

        // ad rows at 1, then every 3 rows; with nothing loaded they stay empty
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (adapter.getItemViewType(i) < 0) {
                assertEquals(0, ((ViewGroup) row).getChildCount());
                shown.append("[] ");
            } else {
                shown.append(((TextView) row).getText()).append(' ');
            }
        }
        assertEquals("a [] b c [] d e [] f ", shown.toString());
        adapter.destroy();
    }
}
