/*
 * Reads typed settings out of a caller-supplied extras map. Each getter handles a null map or a
 * missing key by returning a default: 0 for view ids, an empty string for text, true for the flags
 * and null for the exclude set. The getters follow two styles. The view-id, keyword, user-data and
 * image-sync getters cast any non-null value directly. The flag getters and the test-id getter
 * check the type first and fall back to the default.
 */
package com.adsdk.ads;

import java.util.Map;
import java.util.Set;

class ConfigParseHelper {
    static int getActionViewId(Map<String, Object> extras) {
        if (extras != null) {
            Object value = extras.get("action_view_id");
            if (value != null) {
                // A non-null value that is not an Integer, such as a Long id, throws
                // ClassCastException here. The same holds for the other view-id getters.
                return (Integer) value;
            }
        }
        return 0;
    }

    static Set<String> getExcludeClassList(Map<String, Object> extras) {
        if (extras != null) {
            Object value = extras.get("exclude_class");
            // The raw Set cast does not check element types, so a set of non-String elements is
            // returned as Set<String> unchanged. Any other type gives null, which callers treat as
            // no exclusions.
            if (value != null && value instanceof Set) {
                Set set = (Set) value;
                return set;
            }
        }
        return null;
    }

    static String getKeywords(Map<String, Object> extras) {
        // The empty default lets callers use TextUtils.isEmpty to skip setting keywords. A
        // non-String value throws on the cast.
        String keywords = "";
        if (extras != null) {
            Object value = extras.get("keywords");
            if (value != null) {
                keywords = (String) value;
            }
        }
        return keywords;
    }

    static String getGoogleTestId(Map<String, Object> extras) {
        String keywords = "";
        if (extras != null) {
            Object value = extras.get("google_test_id");
            // instanceof is false both for null and for other types, so both cases fall back to
            // the empty string.
            if (value instanceof String) {
                keywords = (String) value;
            }
        }
        return keywords;
    }

    static int getRateViewId(Map<String, Object> extras) {
        if (extras != null) {
            Object value = extras.get("rate_view_id");
            if (value != null) {
                return (Integer) value;
            }
        }
        return 0;
    }

    static int getSocialViewId(Map<String, Object> extras) {
        if (extras != null) {
            Object value = extras.get("social_view_id");
            if (value != null) {
                return (Integer) value;
            }
        }
        return 0;
    }

    static boolean getSyncLoadImage(Map<String, Object> extras) {
        if (extras != null) {
            Object value = extras.get("sync_load_image");
            if (value != null) {
                // A missing key means true. A non-Boolean value throws ClassCastException on the
                // cast.
                return (Boolean) value;
            }
        }
        return true;
    }

    static String getUserData(Map<String, Object> extras) {
        String keywords = "";
        if (extras != null) {
            Object value = extras.get("userdata");
            if (value != null) {
                keywords = (String) value;
            }
        }
        return keywords;
    }

    static Boolean isDescClickable(Map<String, Object> extras) {
        Boolean result = true;
        if (extras != null) {
            Object value = extras.get("desc_enable");
            if (value instanceof Boolean) {
                result = (Boolean) value;
            }
        }
        return result;
    }

    static Boolean isIconClickable(Map<String, Object> extras) {
        Boolean result = true;
        if (extras != null) {
            Object value = extras.get("icon_enable");
            if (value instanceof Boolean) {
                result = (Boolean) value;
            }
        }
        return result;
    }

    static Boolean isImageClickable(Map<String, Object> extras) {
        Boolean result = true;
        if (extras != null) {
            Object value = extras.get("image_enable");
            if (value instanceof Boolean) {
                result = (Boolean) value;
            }
        }
        return result;
    }

    /**
     * InterstitialAdManager reads this once, at construction. True, the default, selects the
     * stepped retry delays, and false selects a flat 100 ms retry.
     */
    static Boolean isLimitedRetry(Map<String, Object> extras) {
        Boolean result = true;
        if (extras != null) {
            Object value = extras.get("retry");
            if (value instanceof Boolean) {
                result = (Boolean) value;
            }
        }
        return result;
    }

    static Boolean isRetryAfterFailed(Map<String, Object> extras) {
        Boolean result = true;
        if (extras != null) {
            Object value = extras.get("failed_retry");
            if (value instanceof Boolean) {
                result = (Boolean) value;
            }
        }
        return result;
    }

    static Boolean isTitleClickable(Map<String, Object> extras) {
        Boolean result = true;
        if (extras != null) {
            Object value = extras.get("title_enable");
            if (value instanceof Boolean) {
                result = (Boolean) value;
            }
        }
        return result;
    }

}
