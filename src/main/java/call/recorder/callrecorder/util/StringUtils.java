package call.recorder.callrecorder.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Small text helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * A name as shown to people: its first letter in upper case, e.g. "samsung" gives "Samsung".
     * Null gives "".
     */
    public static String normalizeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }
}
