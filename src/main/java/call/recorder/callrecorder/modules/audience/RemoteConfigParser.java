/*
 * Parses a JSON string into a RemoteConfig, copying key, gp, ad, thr and app only when present, so
 * absent ones keep their default of 120.
 */
package call.recorder.callrecorder.modules.audience;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigParser {

    public static RemoteConfig parse(String jsonStr) {
        RemoteConfig remoteConfig = null;
        // Null or empty input returns null without parsing.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject root = new JSONObject(jsonStr);
                remoteConfig = new RemoteConfig();
                if (root.has("key")) {
                    remoteConfig.key = root.getString("key");
                }
                if (root.has("gp")) {
                    remoteConfig.gpLimit = root.getInt("gp");
                }
                if (root.has("ad")) {
                    remoteConfig.adLimit = root.getInt("ad");
                }
                if (root.has("thr")) {
                    remoteConfig.thrLimit = root.getInt("thr");
                }
                if (root.has("app")) {
                    remoteConfig.appLimit = root.getInt("app");
                }
            } catch (JSONException e) {
                // Malformed JSON fails in the constructor before a RemoteConfig exists, so null is
                // returned; a bad field value after that returns the partly filled object.
                e.printStackTrace();
            }
        }
        return remoteConfig;
    }
}
