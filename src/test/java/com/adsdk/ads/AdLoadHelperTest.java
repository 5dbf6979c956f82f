package com.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.ads.entity.AdViewBinder;
import com.mopub.nativeads.LocalAdRender;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.network.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;

/** The older SDK's native ad cache: MoPub's waterfall first, the house ads when nothing fills. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadHelperTest {

    private static final String UNIT = "native-unit";

    @After
    public void clearWaterfalls() {
        AdServer.clear();
        AppStart.restoreRemoteConfig();
    }

    private static AdConfig.AdItemConfig nativeItem() {
        final AdViewBinder binder = new AdViewBinder(R.layout.record_detail_native_ad_view, 0,
                R.id.ad_icon, R.id.ad_title, R.id.ad_desc, R.id.call_to_action, R.id.ad_choice);
        return new AdConfig.AdItemConfig() {
            public String getAdId() {
                return UNIT;
            }

            public AdConfig.AdType getType() {
                return AdConfig.AdType.NATIVE;
            }

            public int getCacheLimit() {
                return 1;
            }

            public AdViewBinder getAdViewBinder() {
                return binder;
            }

            public Map<String, Object> getExtras() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void googleNativeNoFillFallsBackToAHouseAdRenderedIntoTheBindersViews() throws Exception {
        Context app = OldAdSdk.start();
        AppStart.remoteConfig("json_local_natives", "{\"local_apps\":[{\"packageName\":\"com.example.recorderpro\","
                + "\"iconUrl\":\"\",\"imgUrl\":\"\",\"title\":\"Recorder Pro\",\"detail\":\"Records every call\"}]}");
        Map<String, String> google = new HashMap<>();
        google.put("placement_id", "ca-app-pub-0000000000000000/2222222222");
        AdServer.setWaterfall(UNIT, Collections.singletonList(
                new AdServer.Entry("com.mopub.nativeads.GoogleNative", google)));

        final List<Integer> failures = new ArrayList<>();
        AdLoadHelper.EntityAdListener listener = item -> new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failures.add(errorCode);
            }
        };
        AdConfig.AdItemConfig item = nativeItem();
        AdLoadHelper.loadAd(item, listener);
        NativeAd ad = null;
        for (int i = 0; i < 200 && ad == null; i++) {
            AppStart.idle();
            ad = (NativeAd) AdLoadHelper.getAd(item, listener);
            Thread.sleep(10);
        }
        // AdMob had no fill for the one line of the waterfall
        assertEquals(NativeErrorCode.NETWORK_NO_FILL.ordinal(), (int) failures.get(0));
        assertNotNull(ad);
        assertTrue(ad.getMoPubAdRenderer() instanceof LocalAdRender);
        assertTrue(AdManager.needRefreshLocalAd(ad));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = ad.createAdView(activity, new FrameLayout(activity));
        ad.renderAdView(view);
        ad.prepare(view);
        assertEquals("Recorder Pro", ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Records every call", ((TextView) view.findViewById(R.id.ad_desc)).getText().toString());
        assertEquals(app.getString(R.string.mavl_install),
                ((TextView) view.findViewById(R.id.call_to_action)).getText().toString());

        view.performClick();
        AppStart.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith(
                "market://details?id=com.example.recorderpro&referrer=utm_source%3Dappcross%26utm_medium%3Dlocalnative"));
        AdLoadHelper.destroyAd(item);
    }
}
