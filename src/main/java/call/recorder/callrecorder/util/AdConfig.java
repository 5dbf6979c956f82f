/*
 * Decides whether ad placements may show. The full ad compares hours since first launch with an
 * hour threshold from remote config, and once that check passes it saves a preference flag so
 * later calls skip the computation. The merge-user flag is read from the default shared
 * preferences and written through PreferenceStore.
 */
package call.recorder.callrecorder.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.audience.ThresholdResolver;

/**
 * Feature gates for ad-related screens.
 */
public class AdConfig {

    private static final String[] appturboPackages = {
            "com.appturbo.appturboCA2015",
            "com.appturbo.appoftheday2015",
            "com.appturbo.appofthenight",
    };

    /**
     * Hour threshold used when the remote string is empty, when the resolver returns -1, or when
     * reading remote config throws.
     */
    private static int defaultAdChannel = 9999;
    /**
     * Overwritten on every getFullAdChannel call, so it only holds the last threshold read.
     */
    private static int cachedAdChannel;

    public static boolean isMergeUser(Context context) {
        return readMergeUserPref(context);
    }

    public static boolean isAdAlwaysAllowed(Context context) {
        return true;
    }

    private static boolean isAdGateOpen(Context context) {
        return true;
    }

    private static boolean readMergeUserPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_merge_user", false);
    }

    public static void setMergeUser(Context context, boolean mergeUser) {
        PreferenceStore.putValue(context, "pref_merge_user", mergeUser);
    }

    /**
     * Whether the hours since the first launch have reached the remote threshold.
     */
    private static boolean isFullAdDue(Context context) {
        long firstLaunchTime = CommonUtils.getFirstLaunchTime(context);
        long curTimeInMills = System.currentTimeMillis();
        // Float division keeps fractional hours. For example, 90,000,000 ms elapsed / 1000 / 3600
        // = 25.0 hours, which meets a threshold of 24, while 23.5 hours would not.
        float diffInHours = (curTimeInMills - firstLaunchTime)/(float)1000/3600;

        return diffInHours >= getFullAdChannel(context);
    }

    /**
     * Reads the hour threshold from remote config, falling back to defaultAdChannel.
     */
    private static int getFullAdChannel(Context context) {
        // Reset first so that an empty string or an exception returns the default, not a value
        // left over from an earlier call.
        cachedAdChannel = defaultAdChannel;
        try {
            String jsonStatus = RemoteConfigManager.getInstance().getRemoteConfig().getString("json_call_result_full_ad_channel_info");
            if (!TextUtils.isEmpty(jsonStatus)) {
                cachedAdChannel = ThresholdResolver.resolve(context, jsonStatus);
            }
            // The resolver signals "no usable threshold" with -1.
            if (cachedAdChannel == -1) {
                cachedAdChannel = defaultAdChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedAdChannel;
    }

    /** Once the full ad becomes due, it stays enabled. */
    public static boolean isFullAdEnabled(Context context) {
        // Once the flag is stored as true, the elapsed-time check and the remote config read are
        // skipped for good.
        if ((boolean) PreferenceStore.getValue(context, "pref_call_full_ad_enable", false)) {
            return true;
        } else {
            boolean isFullAdDue = isFullAdDue(context);
            if (isFullAdDue) {
                PreferenceStore.putValue(context, "pref_call_full_ad_enable", true);
            }
            return isFullAdDue;
        }
    }

    public static boolean isSplashAdAllowed(Context context) {
        return true;
    }

    public static boolean isInterstitialAdAllowed(Context context) {
        return true;
    }

    public static boolean isNativeAdAllowed(Context context) {
        return true;
    }
}
