/*
 * Reads typed options from an ad config's extras map by fixed keys. When the map or key is absent
 * it returns a default: true for image sync, 0 for view ids, and null for exclude classes.
 */
package com.ixbenex.ads;

import java.util.Map;
import java.util.Set;

class ConfigParseHelper {

    static boolean getSyncLoadImage(Map<String, Object> extras) {
        if (extras != null) {
            Object obj = extras.get("sync_load_image");
            // The stored value must be a Boolean, since the cast throws otherwise. The same holds
            // for Integer in the view-id getters below.
            if (obj != null) return (Boolean) obj;
        }
        return true;
    }

    static int getRateViewId(Map<String, Object> extras) {
        if (extras != null) {
            Object obj = extras.get("rate_view_id");
            if (obj != null) return (Integer) obj;
        }
        return 0;
    }

    static int getSocialViewId(Map<String, Object> extras) {
        if (extras != null) {
            Object obj = extras.get("social_view_id");
            if (obj != null) return (Integer) obj;
        }
        return 0;
    }

    static int getActionViewId(Map<String, Object> extras) {
        if (extras != null) {
            Object obj = extras.get("action_view_id");
            if (obj != null) return (Integer) obj;
        }
        return 0;
    }

    static Set<String> getExcludeClassList(Map<String, Object> extras) {
        if (extras != null) {
            Object obj = extras.get("exclude_class");
            // A value that is not a Set is treated as absent and yields null.
            if (obj != null && obj instanceof Set) return (Set<String>) obj;
        }
        return null;
    }

}
