package com.adsdk.android.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.AdEvents;
import com.adsdk.android.ads.constants.NetworkState;
import com.adsdk.android.ads.constants.NetworkType;
import com.adsdk.android.ads.constants.OxSdkConstants;

import java.util.List;
import java.util.Map;

/**
 * Builds the ad events and hands them to the app's AdEventCallback. Lifecycle and consent events
 * are sent only when their level (AdEvents.eventLevelMap) is at or below the app's event level;
 * value events are always sent. Without a callback nothing is sent.
 */
public class AdEventUtil {
    private static final String TAG = "AdEventUtil";

    public static void trackAdRequestEvent(String adFormat, String adUnitId, String placement) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        trackAdEvent(AdEvents.EVENT_AD_REQUEST, bundle);
    }

    public static void trackAdLoadedEvent(String adFormat, String adUnitId, String placement, long loadedDuration,
                                          String size, String networkName, String waterfallName,
                                          int networkResponses, long latencyMillis, String creativeId,
                                          double revenue) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        bundle.putLong(AdEvents.PARAM_LOADED_DURATION, loadedDuration);
        putAdInfo(bundle, size, networkName, waterfallName, networkResponses, creativeId, revenue);
        bundle.putLong(AdEvents.PARAM_LATENCY_MILLIS, latencyMillis);
        trackAdEvent(AdEvents.EVENT_AD_LOADED, bundle);
    }

    public static void trackAdLoadFailedEvent(String adFormat, String adUnitId, String placement, String error,
                                              long failedDuration) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        putString(bundle, AdEvents.PARAM_ERROR, error);
        bundle.putLong(AdEvents.PARAM_FAILED_DURATION, failedDuration);
        trackAdEvent(AdEvents.EVENT_AD_FAILED, bundle);
    }

    public static void trackAdImpressionEvent(String adFormat, String adUnitId, String placement, String size,
                                              String networkName, String waterfallName, int networkResponses,
                                              long latencyMillis, String creativeId, double revenue) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        putAdInfo(bundle, size, networkName, waterfallName, networkResponses, creativeId, revenue);
        bundle.putLong(AdEvents.PARAM_LATENCY_MILLIS, latencyMillis);
        trackAdEvent(AdEvents.EVENT_AD_IMPRESSION, bundle);
    }

    public static void trackAdShowFailedEvent(String adFormat, String adUnitId, String placement, String size,
                                              String networkName, String waterfallName, int networkResponses,
                                              String creativeId, String error, long loadedDuration) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        putAdInfo(bundle, size, networkName, waterfallName, networkResponses, creativeId, 0);
        putString(bundle, AdEvents.PARAM_ERROR, error);
        bundle.putLong(AdEvents.PARAM_LOADED_DURATION, loadedDuration);
        trackAdEvent(AdEvents.EVENT_AD_SHOW_FAILED, bundle);
    }

    public static void trackAdClickEvent(String adFormat, String adUnitId, String placement, String size,
                                         String networkName, String waterfallName, int networkResponses,
                                         String creativeId, double revenue) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        putAdInfo(bundle, size, networkName, waterfallName, networkResponses, creativeId, revenue);
        trackAdEvent(AdEvents.EVENT_AD_CLICK, bundle);
    }

    public static void trackAdCloseEvent(String adFormat, String adUnitId, String placement, String size,
                                         String networkName, String waterfallName, int networkResponses,
                                         long latencyMillis, String creativeId, double revenue,
                                         long showingDuration) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        putAdInfo(bundle, size, networkName, waterfallName, networkResponses, creativeId, revenue);
        bundle.putLong(AdEvents.PARAM_LATENCY_MILLIS, latencyMillis);
        bundle.putLong(AdEvents.PARAM_SHOWING_DURATION, showingDuration);
        trackAdEvent(AdEvents.EVENT_AD_CLOSE, bundle);
    }

    public static void trackAdGottenCredit(String adFormat, String adUnitId, String placement, String size,
                                           String networkName, String waterfallName, int networkResponses,
                                           String creativeId, double revenue) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        putAdInfo(bundle, size, networkName, waterfallName, networkResponses, creativeId, revenue);
        trackAdEvent(AdEvents.EVENT_AD_GOTTEN_CREDIT, bundle);
    }

    /**
     * Ad_Show: the app asked to show the ad. A null limitation means nothing kept it from showing.
     */
    public static void trackAdShowEvent(String adFormat, String adUnitId, String placement, String limitation) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        putString(bundle, AdEvents.PARAM_LIMITATION, limitation);
        trackAdEvent(AdEvents.EVENT_AD_SHOW, bundle);
    }

    /**
     * Ad_Showing: the ad was handed to the screen.
     */
    public static void trackAdShowingEvent(String adFormat, String adUnitId, String placement) {
        Bundle bundle = baseBundle(adFormat, adUnitId, placement);
        trackAdEvent(AdEvents.EVENT_AD_SHOWING, bundle);
    }

    /**
     * Sends one event through the app's callback, after the level check. A null bundle is sent
     * as an empty one.
     */
    public static void trackAdEvent(String eventName, Bundle bundle) {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback == null || TextUtils.isEmpty(eventName)) {
            return;
        }
        if (!AdEvents.isAdValueEvent(eventName) && !isEventEnabled(eventName, callback.getEventLevel())) {
            AdSdkLog.d(TAG, "Event " + eventName + " is above the event level, not sent");
            return;
        }
        callback.logEvent(eventName, bundle != null ? bundle : new Bundle());
    }

    /**
     * The text for Ad_Show when the app limits showing: the app's reason, followed by "Ad Not
     * Ready" when the ad is not ready, e.g. "Remove ads by purchasing, Ad Not Ready".
     */
    public static String decorateLimitation(String limitation, boolean ready) {
        if (ready) {
            return limitation;
        }
        if (TextUtils.isEmpty(limitation)) {
            return OxSdkConstants.AdShowLimitation.AD_NOT_READY;
        }
        return limitation + ", " + OxSdkConstants.AdShowLimitation.AD_NOT_READY;
    }

    /**
     * The app's LTV thresholds in dollars, top10 to top60, or null without a callback.
     */
    public static double[] getTopValuesConfig() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        return callback != null ? callback.getTopValuesConfig() : null;
    }

    /**
     * Levels include the ones below them: level 2 sends BASIC and SDK events, 0 sends none.
     */
    private static boolean isEventEnabled(String eventName, int eventLevel) {
        for (Map.Entry<Integer, List<String>> entry : AdEvents.eventLevelMap.entrySet()) {
            if (entry.getKey() <= eventLevel && entry.getValue().contains(eventName)) {
                return true;
            }
        }
        return false;
    }

    private static Bundle baseBundle(String adFormat, String adUnitId, String placement) {
        Bundle bundle = new Bundle();
        putString(bundle, AdEvents.PARAM_VERSION, OxAdSdkManager.getInstance().getSdkVersion());
        putString(bundle, AdEvents.PARAM_AD_FORMAT, adFormat);
        putString(bundle, AdEvents.PARAM_AD_UNIT_ID, adUnitId);
        putString(bundle, AdEvents.PARAM_PLACEMENT, placement);
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context != null) {
            NetworkInfo info = getActiveNetworkInfo(context);
            boolean connected = info != null && info.isConnected();
            bundle.putInt(AdEvents.PARAM_NETWORK_STATE, connected ? NetworkState.AVAILABLE : NetworkState.UNAVAILABLE);
            bundle.putInt(AdEvents.PARAM_NETWORK_TYPE, connected ? getNetworkType(info) : NetworkType.UNKNOWN);
        }
        return bundle;
    }

    private static void putAdInfo(Bundle bundle, String size, String networkName, String waterfallName,
                                  int networkResponses, String creativeId, double revenue) {
        putString(bundle, AdEvents.PARAM_SIZE, size);
        putString(bundle, AdEvents.PARAM_NETWORK_NAME, networkName);
        putString(bundle, AdEvents.PARAM_WATERFALL_NAME, waterfallName);
        bundle.putInt(AdEvents.PARAM_NETWORK_RESPONSES, networkResponses);
        putString(bundle, AdEvents.PARAM_CREATIVE_ID, creativeId);
        bundle.putDouble(AdEvents.PARAM_REVENUE, revenue);
    }

    private static void putString(Bundle bundle, String key, String value) {
        if (value != null) {
            bundle.putString(key, value);
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int getNetworkType(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.DATA_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.DATA_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.DATA_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.DATA_5G;
            default:
                return NetworkType.DATA;
        }
    }
}
