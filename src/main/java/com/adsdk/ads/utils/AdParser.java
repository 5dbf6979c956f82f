/*
 * Turns JSON strings into channel policy, channel time and native click config objects, and into
 * lists of them. Each parser returns null for a null or empty string. A JSONException is printed
 * and swallowed, so the caller gets whatever was built before the error, possibly null. List
 * parsers read an "entities" array and re-serialize each element to a string before handing it to
 * the single-object parser.
 */
package com.adsdk.ads.utils;

import android.text.TextUtils;

import com.adsdk.ads.config.ChannelAdPolicyData;
import com.adsdk.ads.config.ChannelConfig;
import com.adsdk.ads.config.ChannelTimeConfig;
import com.adsdk.ads.config.NativeClickConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {

    public static ChannelAdPolicyData parseAdPolicyData(String adPolicyJson) {
        // Null is returned unless the top-level object has an "id" key.
        ChannelAdPolicyData policyData = null;
        if (!TextUtils.isEmpty(adPolicyJson)) {
            try {
                JSONObject jsonObject = new JSONObject(adPolicyJson);
                if (jsonObject.has("id")) {
                    policyData = new ChannelAdPolicyData();
                    policyData.id = jsonObject.getString("id");
                    if (jsonObject.has("entities")) {
                        List<ChannelConfig> entityList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("entities");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A bad element ends the loop through the catch before entities is
                            // assigned, so the result keeps its id but has no entities.
                            entityList.add(parseChannelConfig(jsonArray.getJSONObject(i).toString()));
                        }
                        // Without an "entities" key, entities keeps its default value.
                        policyData.entities = entityList;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return policyData;
    }

    public static List<ChannelAdPolicyData> parseAdPolicyList(String adPolicyList) {
        // Returns null when there is no "entities" key, and an empty list when the array is empty.
        List<ChannelAdPolicyData> policyList = null;
        if (!TextUtils.isEmpty(adPolicyList)) {
            try {
                JSONObject jsonObject = new JSONObject(adPolicyList);
                if (jsonObject.has("entities")) {
                    policyList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("entities");
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        // An element without an "id" yields null from parseAdPolicyData and is
                        // added as a null entry, unlike parseNativeClickConfigList, which skips
                        // nulls.
                        policyList.add(parseAdPolicyData(jsonArray.getJSONObject(i).toString()));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return policyList;
    }

    public static ChannelConfig parseChannelConfig(String channelConfig) {
        ChannelConfig config = null;
        if (!TextUtils.isEmpty(channelConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(channelConfig);
                // Created before any field is read, so valid JSON always yields an object even
                // when it has none of the keys below.
                config = new ChannelConfig();
                // The key comes from the first present field in the order "key", "demand", "id";
                // with none of them it keeps its default.
                if (jsonObject.has("key")) {
                    config.key = jsonObject.getString("key");
                } else if (jsonObject.has("demand")) {
                    config.key = jsonObject.getString("demand");
                } else if (jsonObject.has("id")) {
                    config.key = jsonObject.getString("id");
                }

                // Missing flags keep ChannelConfig's default values; a flag that isn't a boolean
                // throws, leaving the flags after it unset.
                if (jsonObject.has("gp")) {
                    config.gp = jsonObject.getBoolean("gp");
                }
                if (jsonObject.has("ad")) {
                    config.ad = jsonObject.getBoolean("ad");
                }
                if (jsonObject.has("thr")) {
                    config.thr = jsonObject.getBoolean("thr");
                }
                if (jsonObject.has("app")) {
                    config.app = jsonObject.getBoolean("app");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public static ChannelTimeConfig parseChannelTimeConfig(String timeConfig) {
        ChannelTimeConfig config = null;
        if (!TextUtils.isEmpty(timeConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(timeConfig);
                config = new ChannelTimeConfig();
                if (jsonObject.has("key")) {
                    config.key = jsonObject.getString("key");
                }

                if (jsonObject.has("gp")) {
                    // Same pattern as the channel flags, but each field is read with getInt, so a
                    // missing entry keeps ChannelTimeConfig's default.
                    config.gp = jsonObject.getInt("gp");
                }
                if (jsonObject.has("ad")) {
                    config.ad = jsonObject.getInt("ad");
                }
                if (jsonObject.has("thr")) {
                    config.thr = jsonObject.getInt("thr");
                }
                if (jsonObject.has("app")) {
                    config.app = jsonObject.getInt("app");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public static NativeClickConfig parseNativeClickConfig(String clickConfig) {
        NativeClickConfig config = null;
        if (!TextUtils.isEmpty(clickConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(clickConfig);
                // Every key is optional; a missing one leaves that field at NativeClickConfig's
                // default.
                config = new NativeClickConfig();
                if (jsonObject.has("id")) {
                    config.id = jsonObject.getString("id");
                }
                if (jsonObject.has("title_enable")) {
                    config.title_enable = jsonObject.getBoolean("title_enable");
                }
                if (jsonObject.has("description_enable")) {
                    config.description_enable = jsonObject.getBoolean("description_enable");
                }
                if (jsonObject.has("icon_image_enable")) {
                    config.icon_image_enable = jsonObject.getBoolean("icon_image_enable");
                }
                if (jsonObject.has("main_image_enable")) {
                    config.main_image_enable = jsonObject.getBoolean("main_image_enable");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public static List<NativeClickConfig> parseNativeClickConfigList(String nativeClickConfigList) {
        List<NativeClickConfig> clickList = null;
        if (!TextUtils.isEmpty(nativeClickConfigList)) {
            try {
                JSONObject jsonObject = new JSONObject(nativeClickConfigList);
                if (jsonObject.has("entities")) {
                    clickList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("entities");
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        NativeClickConfig nativeClick = parseNativeClickConfig(jsonArray.getJSONObject(i).toString());
                        // Null entries are left out of the list.
                        if (nativeClick != null) {
                            clickList.add(nativeClick);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return clickList;
    }

}
