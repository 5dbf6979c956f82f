// Stand-in for the caller-ID SDK's missing com.calldorado.data.AdZoneList: the ad zones with their
// waterfalls, stored as JSON in the preferences file "calldorado.banners" (key "adZones").
package com.calldorado.data;

import android.content.Context;

import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdZoneType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class AdZoneList extends ArrayList<AdZone> {

    /** The zone of the given type, or null. */
    public AdZone getZone(AdZoneType type) {
        if (type == null) {
            return null;
        }
        for (AdZone zone : this) {
            if (type.getZoneName().equals(zone.getName())) {
                return zone;
            }
        }
        return null;
    }

    public static JSONArray serialize(Context context, AdZoneList list) {
        JSONArray zones = new JSONArray();
        try {
            for (AdZone zone : list) {
                JSONArray items = new JSONArray();
                for (WaterfallItem item : zone.getWaterfall()) {
                    JSONObject o = new JSONObject();
                    o.put("provider", item.getProvider());
                    o.put("adUnitId", item.getAdUnitId());
                    o.put("apiKey", item.getApiKey());
                    o.put("nf", item.isNf());
                    o.put("testAd", item.isTestAd());
                    items.put(o);
                }
                JSONObject z = new JSONObject();
                z.put("name", zone.getName());
                z.put("waterfall", items);
                zones.put(z);
            }
        } catch (JSONException e) {
            DebugLog.logError("AdZoneList", "serialize", e);
        }
        return zones;
    }

    public static AdZoneList deserialize(String json) {
        AdZoneList list = new AdZoneList();
        try {
            JSONArray zones = new JSONArray(json);
            for (int i = 0; i < zones.length(); i++) {
                JSONObject z = zones.getJSONObject(i);
                AdZone zone = new AdZone(z.getString("name"));
                JSONArray items = z.getJSONArray("waterfall");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject o = items.getJSONObject(j);
                    WaterfallItem item = new WaterfallItem(o.getString("provider"),
                            o.optString("adUnitId", null), o.optString("apiKey", null));
                    item.setNf(o.optBoolean("nf"));
                    item.setTestAd(o.optBoolean("testAd"));
                    zone.getWaterfall().add(item);
                }
                list.add(zone);
            }
        } catch (JSONException e) {
            DebugLog.logError("AdZoneList", "deserialize", e);
        }
        return list;
    }
}
