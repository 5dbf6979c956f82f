// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// an adapter's configuration; it keeps the server extras of its last load in the app's private
// preferences, for the network's next start.
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdapterConfiguration {
    private static final String PREFS = "com.mopub.mediation.settings";

    public void setCachedInitializationParameters(Context context, Map<String, String> configuration) {
        if (context == null || configuration == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, String> entry : configuration.entrySet()) {
            editor.putString(getClass().getName() + ":" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public Map<String, String> getCachedInitializationParameters(Context context) {
        Map<String, String> result = new HashMap<>();
        String prefix = getClass().getName() + ":";
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                result.put(entry.getKey().substring(prefix.length()), (String) entry.getValue());
            }
        }
        return result;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
