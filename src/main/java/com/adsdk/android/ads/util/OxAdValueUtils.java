/*
 * Turns each paid ad impression reported by the MAX or Google Mobile Ads SDK into an
 * "Ad_Impression_Revenue" analytics event. It also folds the impression's value, in micro-dollars,
 * into a running per-day total kept in the private "MavlADSDK_sp" preferences file. Both public
 * entry points end in recorderIaaValue, which resets the total on a new calendar day and stores
 * the sum. It then calls logLtvValue to fire the daily LTV tier events whose flags allow it, and
 * LogTaichiTroasValue to batch small revenues until they reach 0.01 dollars. The day stamp, the
 * running total and the JSON tier flags are shared state, read and written on every impression.
 */
package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adsdk.android.ads.OxAdSdkManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OxAdValueUtils {

    /**
     * Micro-units per dollar: revenues are multiplied by this to get micros and divided by it to
     * get dollars for event parameters.
     */
    public static final double AD_UNIT_VALUE = 1000000;

    /**
     * Parameter key under which logLtvValue puts the day's total in dollars.
     */
    public static final String S_USER_REVENUE = "Ad_User_Revenue";

    /**
     * Name of the private preferences file used by saveLong, getLong, saveString, getString and
     * remove; the Taichi cache lives in the default preferences instead.
     */
    private static final String FILE_NAME = "MavlADSDK_sp";

    /**
     * 当天应用内广告累计价值(微美元)
     */
    public static final String PREF_IAA_VALUE = "pref_iaa_value";

    /**
     * 上次记录广告收益的时间
     */
    public static final String PREF_IAA_LAST_TIME = "pref_iaa_last_time";

    /**
     * 记录当天各档位LTV事件的上报状态
     */
    public static final String PREF_IAA_LTV_VALUE = "pref_iaa_ltv_value";

    /*
     * 尚未上报的累计广告收益缓存
     * */
    public static final String PREF_TaichiTroasCache = "pref_TaichiTroasCache";

    /**
     * Converts a MAX impression's dollar revenue into micros, e.g. 0.0025 becomes 2500.0, and
     * sends the impression details plus the country code from the AppLovin SDK configuration as
     * one event. It then records the micros as a long.
     */
    public static void logMaxImpressionRevenue(MaxAd maxAd) {
        double revenue = maxAd.getRevenue(); //获取广告的收益值
        double value = revenue * AD_UNIT_VALUE;
        String countryCode = AppLovinSdk.getInstance(OxAdSdkManager.getInstance().getContext()).getConfiguration().getCountryCode(); // 获取国家码

        String adUnitId = maxAd.getAdUnitId();
        String networkName = maxAd.getNetworkName();//获取广告网络名称
        String networkPlacement = maxAd.getNetworkPlacement(); //广告网络中的广告位名字
        String creativeId = maxAd.getCreativeId();//获取CreativeId
        String placement = maxAd.getPlacement();//MAX广告位名字
        MaxAdFormat adFormat = maxAd.getFormat(); //获取用于加载此广告的广告格式

        Bundle params = new Bundle();
        params.putString("adUnitIdentifier", adUnitId);
        params.putString("networkName", networkName);
        params.putString("networkPlacement", networkPlacement);
        params.putString("creativeIdentifier", creativeId);
        params.putString("placement", placement);
        // value and revenue both carry the dollar amount again, so the micros round trip matters
        // only for the long passed to recorderIaaValue.
        params.putDouble("value", value / AD_UNIT_VALUE);
        params.putDouble("revenue", value / AD_UNIT_VALUE);
        params.putString("adformat", adFormat.getDisplayName());
        params.putString("country", countryCode);

        /*
         * AD platform
         * */
        params.putString("ad_platform", "MAX");
        params.putString("currency", "USD");
        AdEventUtil.trackAdEvent("Ad_Impression_Revenue", params);
        // longValue truncates any fraction of a micro, so 2500.9 micros is counted as 2500.
        recorderIaaValue(OxAdSdkManager.getInstance().getContext(), Double.valueOf(value).longValue());
    }

    /**
     * Reports a Google Mobile Ads paid event; getValueMicros is already in micros, so it is
     * divided by AD_UNIT_VALUE for the event and passed unchanged to recorderIaaValue.
     */
    public static void logAdmobImpressionRevenue(String placementId, String adFormat, String adNetwork, AdValue adValue) {
        Bundle params = new Bundle();
        // Multiplying by 1d forces floating-point division, so 2500 micros yields 0.0025 rather
        // than 0.
        params.putDouble("value", adValue.getValueMicros() * 1d / AD_UNIT_VALUE);
        params.putDouble("revenue", adValue.getValueMicros() * 1d / AD_UNIT_VALUE);
        params.putString("currency", "USD");
        params.putString("precisionType", String.valueOf(adValue.getPrecisionType()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.putString("adNetwork", adNetwork);
        }
        params.putString("placement_id", placementId);
        params.putString("ad_format", adFormat);

        AdEventUtil.trackAdEvent("Ad_Impression_Revenue", params);
        recorderIaaValue(OxAdSdkManager.getInstance().getContext(), adValue.getValueMicros());

        AdSdkLog.d("GoogleAds", String.format(Locale.ENGLISH, "zzz Paid event of value %d in currency %s of precision %s%n from ad network %s.",
                adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), adNetwork));
    }

    /**
     * Adds one impression's micros to today's total, or starts a new total when isSameDay reports
     * a different day, then drives the tier and Taichi reporting.
     */
    private static void recorderIaaValue(Context context, long iaaValue) {
        long sumIaaValue = getLong(context, PREF_IAA_VALUE, 0L);
        AdSdkLog.d("MaxAds", " currentDayIaaValue " + sumIaaValue
                + " iaaValue " + iaaValue);
        boolean sameDay = isSameDay(context);

        long targetIaaValue;
        if (sameDay) {
            // Saturates at Long.MAX_VALUE instead of wrapping negative; in the normal case a total
            // of 1,500,000 plus 20,000 gives 1,520,000.
            if ((Long.MAX_VALUE - sumIaaValue) >= iaaValue) {
                targetIaaValue = iaaValue + sumIaaValue;
            } else {
                targetIaaValue = Long.MAX_VALUE;
            }
        } else {
            // A new day drops the stored tier flags, so the next getIaaValueLtv builds a fresh
            // IaaValueLtv and the tier flags start over.
            saveIaaValueLtv(context, null);
            targetIaaValue = iaaValue;
        }

        AdSdkLog.d("MaxAds", " targetIaaValue " + targetIaaValue / 1000000d);

        saveLong(context, PREF_IAA_VALUE, targetIaaValue);
        // logLtvValue gets the running daily total, while LogTaichiTroasValue gets only this
        // impression's micros because the Taichi cache keeps its own sum.
        logLtvValue(context, targetIaaValue);

        /*
         * LAUNCH taichi troas log
         * */
        LogTaichiTroasValue(context, iaaValue);
    }

    /**
     * Compares the daily total in micros against six dollar thresholds. They come from
     * AdEventUtil.getTopValuesConfig when it has at least six entries and from the built-in
     * defaults otherwise; a threshold of 0 disables its tier.
     */
    private static void logLtvValue(Context context, long iaaValue) {
        double[] topConfig = AdEventUtil.getTopValuesConfig();
        double top10 = 0.4;
        double top20 = 0.3;
        double top30 = 0.2;
        double top40 = 0.1;
        double top50 = 0.08;
        double top60 = 0.05;

        if (topConfig != null && topConfig.length >= 6) {
            top10 = (double) topConfig[0];
            top20 = (double) topConfig[1];
            top30 = (double) topConfig[2];
            top40 = (double) topConfig[3];
            top50 = (double) topConfig[4];
            top60 = (double) topConfig[5];
        }

        // Example with the defaults: a total of 450,000 micros is 0.45 dollars, above every
        // threshold from 0.05 (50,000 micros) to 0.4 (400,000 micros). Each tier whose flag is
        // still set fires in the order 60 down to 10, and its flag is cleared and saved at once.
        if (iaaValue > 0) {
            IaaValueLtv iaaValueLtv = getIaaValueLtv(context);

            Bundle params = new Bundle();
            // All tier events share this bundle, so each reports the same whole-day total in
            // dollars.
            double valueLtv = iaaValue / OxAdValueUtils.AD_UNIT_VALUE;
            params.putDouble(OxAdValueUtils.S_USER_REVENUE, valueLtv);
            params.putDouble("value", valueLtv);
            params.putDouble("revenue", valueLtv);
            params.putString("currency", "USD");
            if (top60 != 0 && iaaValue > top60 * AD_UNIT_VALUE && iaaValueLtv.isTop60()) {
                AdEventUtil.trackAdEvent("AdLTV_OneDay_Top60Percent", params);
                iaaValueLtv.setTop60(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top50 != 0 && iaaValue > top50 * AD_UNIT_VALUE && iaaValueLtv.isTop50()) {
                AdEventUtil.trackAdEvent("AdLTV_OneDay_Top50Percent", params);
                iaaValueLtv.setTop50(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top40 != 0 && iaaValue > top40 * AD_UNIT_VALUE && iaaValueLtv.isTop40()) {
                AdEventUtil.trackAdEvent("AdLTV_OneDay_Top40Percent", params);
                iaaValueLtv.setTop40(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top30 != 0 && iaaValue > top30 * AD_UNIT_VALUE && iaaValueLtv.isTop30()) {
                AdEventUtil.trackAdEvent("AdLTV_OneDay_Top30Percent", params);
                iaaValueLtv.setTop30(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top20 != 0 && iaaValue > top20 * AD_UNIT_VALUE && iaaValueLtv.isTop20()) {
                AdEventUtil.trackAdEvent("AdLTV_OneDay_Top20Percent", params);
                iaaValueLtv.setTop20(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top10 != 0 && iaaValue > top10 * AD_UNIT_VALUE && iaaValueLtv.isTop10()) {
                AdEventUtil.trackAdEvent("AdLTV_OneDay_Top10Percent", params);
                iaaValueLtv.setTop10(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }
        }
    }

    /**
     * Reads the tier flags from JSON. An absent key gives the empty default, which Gson turns into
     * null, while unparsable JSON throws; both cases fall back to a new IaaValueLtv.
     */
    private static IaaValueLtv getIaaValueLtv(Context context) {
        try {
            String json = getString(context, PREF_IAA_LTV_VALUE, "");
            Gson gson = new Gson();
            IaaValueLtv iaaValueLtv = gson.fromJson(json, IaaValueLtv.class);
            if (iaaValueLtv == null) {
                iaaValueLtv = new IaaValueLtv();
            }

            return iaaValueLtv;
        } catch (Exception e) {
            return new IaaValueLtv();
        }
    }

    /**
     * Null removes the key, which is how recorderIaaValue resets the flags for a new day.
     */
    private static void saveIaaValueLtv(Context context, IaaValueLtv iaaValueLtv) {
        if (iaaValueLtv != null) {
            Gson gson = new Gson();
            saveString(context, PREF_IAA_LTV_VALUE, gson.toJson(iaaValueLtv));
        } else {
            remove(context, PREF_IAA_LTV_VALUE);
        }
    }

    /**
     * Returns true on the very first call, storing now as the stamp, and true when the stamp's
     * date in the default time zone equals today's. On a different date it moves the stamp to now
     * and returns false, so only the first impression of a new day sees false. A parse failure
     * returns false without touching the stamp.
     */
    private static boolean isSameDay(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastTime = getLong(context, PREF_IAA_LAST_TIME, -1);
        boolean isSameDay = false;
        if (lastTime == -1) {
            saveLong(context, PREF_IAA_LAST_TIME, currentTime);
            isSameDay = true;
        } else {
            try {
                // Formatting then parsing with only year, month and day strips the time of day, so
                // 23:59 and 00:01 on the same date compare equal.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                String lastData = sdf.format(new Date(lastTime));
                Date lastDateTime = sdf.parse(lastData);
                Calendar lastCalendar = Calendar.getInstance();
                lastCalendar.setTime(lastDateTime);

                String currentDate = sdf.format(new Date());
                Date currentDateTime = sdf.parse(currentDate);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(currentDateTime);
                if (currentCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR)
                        && currentCalendar.get(Calendar.MONTH) == lastCalendar.get(Calendar.MONTH)
                        && currentCalendar.get(Calendar.DAY_OF_MONTH) == lastCalendar.get(Calendar.DAY_OF_MONTH)) {
                    isSameDay = true;
                } else {
                    saveLong(context, PREF_IAA_LAST_TIME, currentTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSameDay;
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences already hold the new
     * value for the next getLong call in this process.
     */
    private static void saveLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    private static void saveString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    private static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Adds this impression, in dollars, to a float cache in the default preferences; once the sum
     * reaches 0.01 it sends that sum and resets the cache to 0. Example: a cache of 0.008 plus
     * 2500 micros (0.0025) gives 0.0105, which is sent.
     */
    private static void LogTaichiTroasValue(Context context, long iaaValue) {
        //累计收益，达到0.01后上报并清零
        double AdRevenueValue = (double) iaaValue;
        double UnitValue = AdRevenueValue / 1000000;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        float Sp_AdRevenueValue = sharedPreferences.getFloat(PREF_TaichiTroasCache, 0f);
        // The sum is narrowed to float for storage, so the value compared against 0.01 carries
        // float rounding.
        float SpNewAdRevenueValue = (float) (UnitValue + (double) Sp_AdRevenueValue);
        double SpNewAdRevenueValue_temp = (double) SpNewAdRevenueValue;

        if (SpNewAdRevenueValue_temp >= 0.01) {
            LogTaichiTroasFirebaseAdRevenueEvent(SpNewAdRevenueValue_temp);
            sharedPreferences.edit()
                    .putFloat(PREF_TaichiTroasCache, 0f)
                    .apply();
        } else {
            sharedPreferences.edit()
                    .putFloat(PREF_TaichiTroasCache, SpNewAdRevenueValue)
                    .apply();
        }
    }

    /**
     * Sends the batched dollar amount as both value and revenue of a Total_Ads_Revenue_001 event.
     */
    private static void LogTaichiTroasFirebaseAdRevenueEvent(double revenue) {
        Bundle params = new Bundle();
        double valueLtv = revenue;
        params.putDouble("value", valueLtv);
        params.putDouble("revenue", valueLtv);
        params.putString("currency", "USD");
        AdEventUtil.trackAdEvent("Total_Ads_Revenue_001", params);
    }
}
