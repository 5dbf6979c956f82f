// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.AdConfig: the ad zones and
// their waterfalls. The SDK's server list is not fetched (ads are plain here): requestAdList loads
// the list saved by the waterfall editor ("calldorado.banners", key "adZones"), or the default list.
package com.calldorado.android.ad;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.data.AdZone;
import com.calldorado.data.AdZoneList;
import com.calldorado.data.WaterfallItem;

public class AdConfig {

    private static final String TAG = "AdConfig";

    private final Context context;
    private AdZoneList adZoneList;

    public AdConfig(Context context) {
        this.context = context;
    }

    public synchronized AdZoneList getAdZoneList() {
        if (adZoneList == null) {
            requestAdList("");
        }
        return adZoneList;
    }

    /** Loads the zone list again; {@code from} names the caller for the log. */
    public synchronized void requestAdList(String from) {
        DebugLog.log(TAG, "requestAdList from " + from);
        String saved = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE)
                .getString("adZones", null);
        if (saved != null) {
            adZoneList = AdZoneList.deserialize(saved);
        } else {
            adZoneList = new AdZoneList();
            AdZone aftercall = new AdZone(AdZoneType.getName(2));
            aftercall.getWaterfall().add(new WaterfallItem("flurry", null, null));
            adZoneList.add(aftercall);
        }
        CalldoradoApplication.getInstance(context).getClientConfig().setWaterfallLoaded(true);
    }
}
