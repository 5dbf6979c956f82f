/*
 * Keeps a per-source load time and a daily load count in an in-memory string map, and uses them to
 * decide whether an ad source may load again. The map is seeded lazily from shared preferences on
 * first read and written back in full by saveData, which only onTierLoaded and onTierLoadFailed
 * trigger. recordTierLoad updates the map, filterAdLimitation reads it through getLoadCacheTime
 * and getLoadCacheCount, and the count reader can itself reset an entry. Separate static helpers
 * log request, shown, impression and click events with the source id and type. One lazily created
 * singleton holds all of this state.
 */
package com.mopub.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adsdk.common.AdSdkLog;
import com.adsdk.common.AdSdkManager;
import com.adsdk.common.AdSdkSpUtil;
import com.adsdk.common.AppUtils;
import com.adsdk.common.EventLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
    Tracks per-source load time and load count (keys: tierId + type + "t"/"c").
 */
public class TierLoadHelper {

    private static final int ONE_MIN = 1000 * 60;
    private static final int ONE_SECOND = 1000;
    private static final int ONE_HOUR = ONE_MIN * 60;
    private static final int ONE_DAY = ONE_HOUR * 24;
    private static final String KEY_EXTRA_AD_UNIT_ID = "adunit";
    // sid stype
    private static final String BUNDLE_SOURCE_ID = "sid";
    private static final String BUNDLE_TYPE = "stype";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String TAG = TierLoadHelper.class.getSimpleName();
    private static final String ADUNIT_ID_KEY = "adUnitID";

    private static final String EVENT_REQUEST = "ad_request_unit";
    private static final String EVENT_LOADED = "ad_loaded_unit";
    private static final String EVENT_IMPRESSION = "ad_impression_unit";
    private static final String EVENT_SHOWN = "ad_shown_unit";
    private static final String EVENT_CLICK = "ad_click_unit";

    public static final String[] ADTYPE = new String[]{"n", "b", "i", "r"};

    /**
     * Cache of every time and count entry read or written, keyed by source key plus a suffix;
     * entries are never removed, so each saveData rewrites all of them.
     */
    private Map<String, String> mSaveContentMap = new HashMap<>(15);
    /**
     * Held weakly, so once the preferences object is collected, reads fall back to memory alone
     * and saveData writes nothing.
     */
    private WeakReference<SharedPreferences> mWeakReference;
    /**
     * Key suffixes: index 0 marks a load-time entry and index 1 a load-count entry.
     */
    private static final String[] CONFIG_EX = new String[]{"t", "c"};

    private static final String[] MOPUB_CLASS = new String[]{
            "com.mopub.nativeads.MoPubCustomEventNative",
            "com.mopub.nativeads.MoPubCustomEventVideoNative",
            "com.mopub.mobileads.HtmlBanner",
            "com.mopub.mobileads.HtmlInterstitial",
            "com.mopub.mobileads.VastVideoInterstitial",
            "com.mopub.mobileads.RewardedVastVideoInterstitial",
            "com.mopub.mraid.MraidBanner",
            "com.mopub.mraid.MraidInterstitial"
    };

    /**
     * Order matters: getDemandAdId returns the value of the first of these keys that is present.
     */
    private static final String[] S_AD_ID_KEYS = new String[]{PLACEMENT_ID_KEY, ADUNIT_ID_KEY, KEY_EXTRA_AD_UNIT_ID};


    /**
     * Ignores its arguments and persists every cached entry, not just the one for this source.
     */
    public static void onTierLoaded(String tierId, String type) {
        TierLoadHelper instance = getInstance();
        if (instance != null) {
            instance.saveData();
        }
    }

    public static void onTierLoadFailed(String tierId, String type) {
        TierLoadHelper instance = getInstance();
        if (instance != null) {
            instance.saveData();
        }

    }

    TierLoadHelper() {
        this(true);
    }

    /**
     * Only a true flag binds the preferences reference; the no-argument constructor, which the
     * singleton uses, passes true.
     */
    TierLoadHelper(boolean deletAll) {
        if (deletAll) {
            mWeakReference = new WeakReference<>(AdSdkSpUtil.getInstance().getSp()
            );
        }
    }

    public static void onTierImpression(String tierId, String type) {
        onTierImpression(tierId, type, false);
    }

    /**
     * Nothing is logged unless the flag is true, so the two-argument overload never logs an
     * impression.
     */
    public static void onTierImpression(String tierId, String type, boolean installedSkd) {
        if (installedSkd) {
            recordTierImpressionEvent(tierId, type);
        }
    }

    public static void onTierClick(String tierId, String type) {
        onTierClick(tierId, type, false);
    }

    /**
     * As with impressions, the two-argument overload passes false and so never logs a click.
     */
    public static void onTierClick(String tierId, String type, boolean installedSdk) {
        if (installedSdk) {
            recordTierClickEvent(tierId, type);
        }
    }


    public static void recordTierLoadedEvent(String tierId, String type) {

    }

    /**
     * Any exception, including one from the context or logger lookup, is caught and written as a
     * warning, so a failed log never reaches the caller.
     */
    public static void recordTierRequestEvent(String tierId, String type) {
        try {
            AdSdkLog.v("recordTierRequestEvent  tierId " + tierId + " type " + type);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> param = new HashMap<>();
            param.put(BUNDLE_SOURCE_ID, tierId);
            param.put(BUNDLE_TYPE, type);
            EventLogger.logEvent(context, EVENT_REQUEST, param);
        } catch (Exception e) {
            Log.w(TAG, " recordTierRequestEvent " + e.getMessage());
        }
    }

    public static void recordTierShownEvent(String tierId, String type) {
        try {
            AdSdkLog.v("recordTierShowEvent  tierId " + tierId + " type " + type);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> param = new HashMap<>();
            param.put(BUNDLE_SOURCE_ID, tierId);
            param.put(BUNDLE_TYPE, type);
            EventLogger.logEvent(context, EVENT_SHOWN, param);
        } catch (Exception e) {
            Log.w(TAG, " recordTierShowEvent " + e.getMessage());
        }
    }


    public static void recordTierImpressionEvent(String tierId, String type) {
        try {
            AdSdkLog.v("recordTierImpressionEvent  tierId " + tierId + " type " + type);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> param = new HashMap<>();
            param.put(BUNDLE_SOURCE_ID, tierId);
            param.put(BUNDLE_TYPE, type);
            EventLogger.logEvent(context, EVENT_IMPRESSION, param);
        } catch (Exception e) {
            Log.w(TAG, " recordTierImpressionEvent " + e.getMessage());
        }
    }

    public static void recordTierClickEvent(String tierId, String type) {
        try {
            AdSdkLog.v("recordTierClickEvent  tierId " + tierId + " type " + type);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> param = new HashMap<>();
            param.put(BUNDLE_SOURCE_ID, tierId);
            param.put(BUNDLE_TYPE, type);
            EventLogger.logEvent(context, EVENT_CLICK, param);
        } catch (Exception e) {
            Log.w(TAG, " recordTierClickEvent " + e.getMessage());
        }
    }

    public static void recordTierLoad(String tierId, String type) {
        // Changes stay in memory until the next onTierLoaded or onTierLoadFailed call persists
        // them.
        TierLoadHelper instance = getInstance();
        if (instance != null) {
            // The count goes first, so its day check reads the previous load time
            instance.recordLoadCount(buildSourceKey(tierId, type));
            instance.recordLoadTime(buildSourceKey(tierId, type));
        }
    }


    /**
     * Returns true (allow) when there is no instance or neither limit is given. refreshTimeType
     * selects the unit (1/2/3 for minute/hour/day) in which refreshTimeLimit is counted.
     */
    public static boolean filterAdLimitation(String tierId,
                                             String type,
                                             Object highestImpression,
                                             Object refreshTimeLimit,
                                             Object refreshTimeType) {
        TierLoadHelper instance = getInstance();
        boolean allowLoad = true;
        if (instance != null) {
            if (refreshTimeLimit != null && refreshTimeType != null) {
                int timeLimit = getInt(String.valueOf(refreshTimeLimit));
                // Passing the type as both type and divisor leaves only the unit. For example, 1
                // gives 60,000 ms and 2 gives 2 * 3,600,000 / 2 = 3,600,000 ms; the unit is then
                // multiplied by the limit. Any other type gives 0, which skips the time check.
                int timeType = getInt(String.valueOf(refreshTimeType));
                // The cast makes the multiplication long, so a large limit cannot overflow int; a
                // zero, negative or unparsable limit makes the product non-positive and skips the
                // check.
                long mopubRefreshTime = (long) getInterval(timeType, timeType) * timeLimit;
                if (mopubRefreshTime > 0) {
                    String sourceKey = buildSourceKey(tierId, type);
                    String loadTimeKey = getLoadTimeKey(sourceKey);
                    long lastTimeLoad = instance.getLoadCacheTime(loadTimeKey);
                    long now = System.currentTimeMillis();
                    // The window must be strictly exceeded: with limit 5 and type 1 the window is
                    // 300,000 ms, so a load 200,000 ms ago blocks and one 300,001 ms ago allows.
                    if (now - lastTimeLoad > mopubRefreshTime) {
                        allowLoad = true;
                    } else {
                        allowLoad = false;
                    }
                }

            }
            // The count check runs only if the time check passed, and reading the count may reset
            // it to 0 in memory when the last load was before today.
            if (highestImpression != null && allowLoad) {
                String sourceKey = buildSourceKey(tierId, type);
                int limit = getInt(String.valueOf(highestImpression));
                String loadCountKey = getLoadCountKey(sourceKey);
                int currentCount = instance.getLoadCacheCount(loadCountKey);
                // Strictly greater blocks, so with limit 3 a count of 3 still allows and 4 blocks;
                // an unparsable limit becomes 0, which blocks from a count of 1.
                if (currentCount > limit) {
                    allowLoad = false;
                }
            }
        }
        return allowLoad;
    }

    /**
     * Returns "" when the map is null or holds none of the keys; because containsKey is used, a
     * key mapped to null returns null.
     */
    public static String getDemandAdId(Map<String, String> extra) {
        if (extra != null) {
            for (String key : S_AD_ID_KEYS) {
                if (extra.containsKey(key)) {
                    return extra.get(key);
                }
            }
        }
        return "";
    }

    /**
     * Both null and unparsable input give 0, which callers treat as no limit or no value.
     */
    private static int getInt(String value) {
        int result = 0;
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {

            }
        }
        return result;
    }

    private static long getLong(String value) {
        long result = 0;
        if (value != null) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {

            }
        }
        return result;
    }

    // type 1/2/3 selects minute/hour/day unit; the product with type is divided by divisor
    private static int getInterval(int type, int divisor) {
        int result = 0;
        switch (type) {
            case 1:
                result = type * ONE_MIN;
                break;
            case 2:
                result = type * ONE_HOUR;
                break;
            case 3:
                result = type * ONE_DAY;
                break;
        }
        // With type passed as divisor, any matched case has a divisor of 1 to 3, so the division
        // never sees zero.
        if (result > 0) {
            return result / divisor;
        }
        return 0;
    }

    /**
     * Counts only apply to the current day. If the last load time is not after the start of today,
     * the count entry is reset to "0" in memory, that reset is persisted on the next saveData, and
     * 0 is returned. A non-empty stored value is used only when there is no in-memory entry.
     */
    private int getLoadCacheCount(String key) {

        // Swaps the trailing count suffix for the time suffix, so the day check uses the same
        // source's last load time.
        String timeKey = getTimeKeyByCountKey(key);

        long lastTimeLoad = getLoadCacheTime(timeKey);

        // Local midnight of today; a load time after this means the stored count belongs to today.
        long now = AppUtils.getStartTimeInMillisOfDay();
        int result = 0;
        if (lastTimeLoad > now) {
            // If the preferences were collected, only the in-memory value is used.
            SharedPreferences sp = mWeakReference.get();
            if (sp != null && mSaveContentMap.get(key) == null) {
                String temp = sp.getString(key, "");
                if (!isEmpty(temp)) {
                    mSaveContentMap.put(key, temp);
                }
            }
            String content = mSaveContentMap.get(key);
            if (content == null) {
                content = mSaveContentMap.get(key);
            }
            if (content != null) {
                result = getInt(content);
            }
        } else {
            String sourceKey = key;
            mSaveContentMap.put(sourceKey, "0");
        }
        return result;
    }

    /**
     * A non-empty stored preference value is used only when there is no in-memory entry. A key
     * missing from both yields 0.
     */
    private long getLoadCacheTime(String loadTimeKey) {
        // A collected preferences object leaves only the in-memory value, or 0 when there is none.
        SharedPreferences sp = mWeakReference.get();
        if (sp != null && mSaveContentMap.get(loadTimeKey) == null) {
            String context = sp.getString(loadTimeKey, "");
            if (!isEmpty(context)) {
                mSaveContentMap.put(loadTimeKey, context);
            }
        }
        String content = mSaveContentMap.get(loadTimeKey);
        if (content == null) {
            content = mSaveContentMap.get(loadTimeKey);
        }
        long result = 0;
        if (content != null) {
            result = getLong(content);
        }
        return result;
    }

    /**
     * Drops the last character and appends "t", e.g. "12nc" becomes "12nt"; an empty key would
     * make substring throw.
     */
    private static String getTimeKeyByCountKey(String key) {
        int index = key.length() - 1;
        key = key.substring(0, index);
        return key + CONFIG_EX[0];

    }

    private void recordLoadTime(String sourceKey) {
        String loadTimeKey = getLoadTimeKey(sourceKey);
        long currentTime = System.currentTimeMillis();
        mSaveContentMap.put(loadTimeKey, String.valueOf(currentTime));
    }

    private static String getLoadTimeKey(String sourceKey) {
        return sourceKey + CONFIG_EX[0];
    }

    private static String getLoadCountKey(String sourceKey) {
        return sourceKey + CONFIG_EX[1];
    }

    /**
     * Plain concatenation with no separator, e.g. tierId "12" and type "n" give "12n", then "12nt"
     * and "12nc".
     */
    private static String buildSourceKey(String tierId, String type) {
        return new StringBuilder(tierId).append(type).toString();
    }

    /**
     * The read may first reset a stale count, e.g. a stored 7 from yesterday becomes 0 and is
     * saved as 1; a count from today, such as 2, becomes 3.
     */
    private void recordLoadCount(String sourceKey) {
        String loadCountKey = getLoadCountKey(sourceKey);
        int cacheCount = getLoadCacheCount(loadCountKey);
        cacheCount++;
        mSaveContentMap.put(loadCountKey, String.valueOf(cacheCount));
    }


    /**
     * Does nothing when the preferences are gone or the map is empty; otherwise every entry is
     * written as a string.
     */
    private void saveData() {
        SharedPreferences sp = mWeakReference.get();
        if (sp == null) {
            return;
        }
        int size = mSaveContentMap.size();
        if (size == 0) {
            return;
        }
        SharedPreferences.Editor edit = sp.edit();
        Set<String> keys = mSaveContentMap.keySet();
        for (String key : keys) {
            edit.putString(key, mSaveContentMap.get(key));
        }
        // apply commits to memory at once and writes to disk asynchronously, without reporting
        // failure.
        edit.apply();
    }

    /**
     * True only for an exact, case-sensitive match against one of the listed adapter class names.
     */
    public static boolean isMopubSource(String className) {

        String[] array = MOPUB_CLASS;
        boolean has = false;
        for (String temp : array) {
            if (temp.equals(className)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's
     * class-initialisation guarantee makes creating the single instance thread-safe.
     */
    private static class SingletonHelp {
        static TierLoadHelper instance = new TierLoadHelper();
    }

    public static TierLoadHelper getInstance() {
        return SingletonHelp.instance;
    }
}
