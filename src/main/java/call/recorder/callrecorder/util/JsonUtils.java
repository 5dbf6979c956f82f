package call.recorder.callrecorder.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * @return The value for this key in the JSON Object, or empty if no key exists.
     */
    public static String getStringOrEmpty(final JSONObject json, final String key) throws JSONException {
        String value = "";
        // The has() check turns a missing key into "" instead of a JSONException.
        if (json.has(key)) {
            value = json.getString(key);
        }
        return value;
    }

    /**
     * @return The array specified by the key, or null if the key is not found in the object.
     */
    public static JSONArray getJsonArrayOrNull(final JSONObject json, final String key) throws JSONException {
        // Callers must check for null. A key that is present with a non-array value still throws
        // JSONException.
        JSONArray jsonArray = null;
        if (json.has(key)) {
            jsonArray = json.getJSONArray(key);
        }
        return jsonArray;
    }
}
