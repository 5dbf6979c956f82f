/*
 * Holds preference key names and default values in static maps that the static block fills when
 * the class is first used. Defaults are split by type into integers, strings and arbitrary
 * objects, and objectCache starts empty and is not filled here.
 */
package call.recorder.callrecorder.modules;

import java.util.HashMap;
import java.util.Map;

public class SettingsKeys {
    public static Map<String, Object> objectDefaults = new HashMap<>(6);
    public static Map<String, Object> objectCache = new HashMap<>(6);
    public static final Map<String, Integer> intDefaults = new HashMap<String, Integer>();
    public static final Map<String, String> stringDefaults = new HashMap<String, String>();

    public static String currentRecordSourceKey;
    public static String currentRecordFormatKey;
    public static String recordSoundKey;

    static {
        intDefaults.clear();
        intDefaults.put("title_enable", 0);
        intDefaults.put("desc_enable", 0);

        stringDefaults.clear();
        // These flags are stored as the text "true" or "false", so a reader must parse the string
        // rather than read a boolean.
        stringDefaults.put("failed_retry", "false");
        stringDefaults.put("aps_logic", "true");

        objectDefaults.clear();
        objectDefaults.put("sync_load_image", false);

        currentRecordSourceKey = "current_record_source";
        currentRecordFormatKey = "current_record_format";

        recordSoundKey = "isRecordSound";
    }
}
