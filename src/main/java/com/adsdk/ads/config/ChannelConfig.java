package com.adsdk.ads.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether one demand class is enabled for each install channel: gp (Google Play organic), ad
 * (AdWords campaign), thr (third party), app (app cross-promotion). A channel missing from the
 * config stays enabled.
 */
public class ChannelConfig {
    /** The demand class name. */
    public String key;
    public boolean gp = true;
    public boolean ad = true;
    public boolean thr = true;
    public boolean app = true;

    /**
     * The config as JSON with the key and the four channel flags, the form AdParser reads back.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("gp", gp);
            json.put("ad", ad);
            json.put("thr", thr);
            json.put("app", app);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
