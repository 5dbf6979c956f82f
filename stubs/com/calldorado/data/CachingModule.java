// Stand-in for the caller-ID SDK's missing com.calldorado.data.CachingModule: the cache of caller
// lookups (number -> Search), kept in memory and saved to the preferences file
// "calldorado.caching_module" as JSON. A null entry marks a number whose cached data was cleared.
package com.calldorado.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.android.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CachingModule {

    private static final String TAG = "CachingModule";

    private final SharedPreferences prefs;
    private final Map<String, Search> entries = new HashMap<>();

    public CachingModule(Context context) {
        prefs = context.getSharedPreferences("calldorado.caching_module", Context.MODE_PRIVATE);
        load();
    }

    public Map<String, Search> getEntries() {
        return entries;
    }

    public Search get(String phoneNumber) {
        return entries.get(phoneNumber);
    }

    public void saveEntries(Map<String, Search> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Search> entry : map.entrySet()) {
                Search search = entry.getValue();
                if (search == null) {
                    json.put(entry.getKey(), JSONObject.NULL);
                    continue;
                }
                JSONArray items = new JSONArray();
                for (Item item : search.getItems()) {
                    JSONObject o = new JSONObject();
                    o.put("name", item.getName());
                    o.put("address", item.getAddress());
                    o.put("business", item.isBusiness());
                    o.put("spam", item.isSpam());
                    JSONArray phones = new JSONArray();
                    for (Phone phone : item.getPhones()) {
                        phones.put(phone.getNumber());
                    }
                    o.put("phones", phones);
                    items.put(o);
                }
                json.put(entry.getKey(), items);
            }
        } catch (JSONException e) {
            DebugLog.logError(TAG, "saveEntries", e);
        }
        if (map != entries) {
            entries.clear();
            entries.putAll(map);
        }
        prefs.edit().putString("entries", json.toString()).apply();
    }

    private void load() {
        String saved = prefs.getString("entries", null);
        if (saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String number = keys.next();
                JSONArray items = json.optJSONArray(number);
                if (items == null) {
                    entries.put(number, null);
                    continue;
                }
                Search search = new Search(number);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    JSONArray phones = o.getJSONArray("phones");
                    String[] numbers = new String[phones.length()];
                    for (int p = 0; p < numbers.length; p++) {
                        numbers[p] = phones.getString(p);
                    }
                    search.getItems().add(new Item(o.optString("name", null), o.optString("address", null),
                            o.getBoolean("business"), o.getBoolean("spam"), numbers));
                }
                entries.put(number, search);
            }
        } catch (JSONException e) {
            DebugLog.logError(TAG, "load", e);
        }
    }
}
