// Stand-in for the caller-ID SDK's missing client configuration com.calldorado.android.ClientConfig:
// the settings, counters and flags the SDK's screens read and write, kept in the preferences file
// "calldorado.client_config". Values the SDK's server would send start at their defaults.
package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ClientConfig {

    public static final String PREFS_NAME = "calldorado.client_config";

    private final SharedPreferences prefs;

    ClientConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    // Caller window (WIC) and quick SMS

    public int getWicShownCount() {
        return prefs.getInt("wicShownCount", 0);
    }

    public void setWicShownCount(int count) {
        put("wicShownCount", count);
    }

    /** How many times the caller window may be shown in all. */
    public int getWicMaxShownCount() {
        return prefs.getInt("wicMaxShownCount", 25);
    }

    /** Whether the caller window opens in its minimized (small) form. */
    public boolean isWicMinimized() {
        return prefs.getBoolean("wicMinimized", false);
    }

    /** -1 while the caller window's SMS dialog holds back the aftercall, 0 otherwise. */
    public int getWait() {
        return prefs.getInt("wait", 0);
    }

    public void setWait(int wait) {
        put("wait", wait);
    }

    /** 0 = not asked, 1 = refused, 2 = refused for good or granted outside the SDK's request. */
    public int getSmsPermissionStatus() {
        return prefs.getInt("smsPermissionStatus", 0);
    }

    public void setSmsPermissionStatus(int status) {
        put("smsPermissionStatus", status);
    }

    public String getCustomSmsText() {
        return prefs.getString("customSmsText", null);
    }

    public void setCustomSmsText(String text) {
        put("customSmsText", text);
    }

    /** Records when the caller cache was last cleared from the caller window. */
    public void onCacheCleared() {
        put("cacheClearedAt", System.currentTimeMillis());
    }

    public boolean isBackgroundImageEnabled() {
        return prefs.getBoolean("backgroundImageEnabled", false);
    }

    public boolean isBlockingDisabled() {
        return prefs.getBoolean("blockingDisabled", false);
    }

    public boolean isShowBusinessIcon() {
        return prefs.getBoolean("showBusinessIcon", false);
    }

    public void setSearchFieldFocused(boolean focused) {
        put("searchFieldFocused", focused);
    }

    // Colours of the aftercall and the blocking screens

    public int getGradientStartColor() {
        return prefs.getInt("gradientStartColor", Color.parseColor("#1565C0"));
    }

    public int getGradientEndColor() {
        return prefs.getInt("gradientEndColor", Color.parseColor("#42A5F5"));
    }

    public int getAccentColor() {
        return prefs.getInt("accentColor", Color.parseColor("#1E88E5"));
    }

    public int getSearchIconColor() {
        return prefs.getInt("searchIconColor", Color.WHITE);
    }

    public int getIconColor() {
        return prefs.getInt("iconColor", Color.parseColor("#1E88E5"));
    }

    public int getTextColor() {
        return prefs.getInt("textColor", Color.WHITE);
    }

    public int getNativeItemStartColor() {
        return prefs.getInt("nativeItemStartColor", Color.parseColor("#1565C0"));
    }

    public int getNativeItemEndColor() {
        return prefs.getInt("nativeItemEndColor", Color.parseColor("#42A5F5"));
    }

    /** A colour as "#RRGGBB" chosen by the client, or null for the default. */
    public String getCircleBorderColor() {
        return prefs.getString("circleBorderColor", null);
    }

    /** A colour as "#RRGGBB" chosen by the client, or null for the default. */
    public String getSmsIconColor() {
        return prefs.getString("smsIconColor", null);
    }

    // Aftercall carousel and news

    public String getCarouselItemOrder() {
        return prefs.getString("carouselItemOrder", "phone,message,quicksms,block,native,contact,settings,share,remind");
    }

    public long getNewsTimestamp() {
        return prefs.getLong("newsTimestamp", 0L);
    }

    public void setNewsTimestamp(long timestamp) {
        put("newsTimestamp", timestamp);
    }

    public int getNewsIndex() {
        return prefs.getInt("newsIndex", 0);
    }

    public void setNewsIndex(int index) {
        put("newsIndex", index);
    }

    /** The client's news feed for the aftercall news card, or null for none. */
    public String getNewsFeedUrl() {
        return prefs.getString("newsFeedUrl", null);
    }

    public String getNewsSourceName() {
        return prefs.getString("newsSourceName", "");
    }

    public void setNewsFeed(String url, String sourceName) {
        put("newsFeedUrl", url);
        put("newsSourceName", sourceName);
    }

    // Ads and debug

    public boolean isForceNoFill() {
        return prefs.getBoolean("forceNoFill", false);
    }

    public void setForceNoFill(boolean forceNoFill) {
        put("forceNoFill", forceNoFill);
    }

    public long getDebugAdTimeout() {
        return prefs.getLong("debugAdTimeout", 0L);
    }

    public void setDebugAdTimeout(long timeout) {
        put("debugAdTimeout", timeout);
    }

    public void setAdDebugTime(int time) {
        put("adDebugTime", time);
    }

    public String getAftercallCreatedAt() {
        return prefs.getString("aftercallCreatedAt", "");
    }

    public String getAftercallLoadType() {
        return prefs.getString("aftercallLoadType", "");
    }

    public String getReferrer() {
        return prefs.getString("referrer", "");
    }

    public String getGoogleReferrerId() {
        return prefs.getString("googleReferrerId", "");
    }

    public void setWaterfallLoaded(boolean loaded) {
        put("waterfallLoaded", loaded);
    }

    public int getInterstitialMaxRetries() {
        return prefs.getInt("interstitialMaxRetries", 3);
    }

    public int getFanLayout() {
        return prefs.getInt("fanLayout", 0);
    }

    public void setFanLayout(int layout) {
        put("fanLayout", layout);
    }

    // Purchases (read-only here; the SDK shows ads unless the client says the user paid)

    public boolean isAdsEnabled() {
        return prefs.getBoolean("adsEnabled", true);
    }

    public String getOwnedItems() {
        return prefs.getString("ownedItems", "");
    }

    public String getActiveSubscriptions() {
        return prefs.getString("activeSubscriptions", "");
    }

    public String getAppSku() {
        return prefs.getString("appSku", "");
    }

    public String getServerSku() {
        return prefs.getString("serverSku", "");
    }

    // Server

    public boolean isDebugConfig() {
        return prefs.getBoolean("debugConfig", false);
    }

    public void setDebugConfig(boolean debugConfig) {
        put("debugConfig", debugConfig);
    }

    public boolean isStaging() {
        return prefs.getBoolean("staging", false);
    }

    public void setStaging(boolean staging) {
        put("staging", staging);
    }

    public void setConfigSynced(boolean synced) {
        put("configSynced", synced);
    }

    public void setConfigFetched(boolean fetched) {
        put("configFetched", fetched);
    }

    public void setStatsUrl(String url) {
        put("statsUrl", url);
    }

    public void setReportUrl(String url) {
        put("reportUrl", url);
    }

    public boolean isDemoMode() {
        return prefs.getBoolean("demoMode", false);
    }

    public void setDemoMode(boolean demoMode) {
        put("demoMode", demoMode);
    }

    // Third-party data SDKs: a flag from the server and one from the client

    public boolean tutelaFromServer() {
        return prefs.getBoolean("tutelaFromServer", false);
    }

    public boolean marsMediaFromServer() {
        return prefs.getBoolean("marsMediaFromServer", false);
    }

    public boolean tenjinFromServer() {
        return prefs.getBoolean("tenjinFromServer", false);
    }

    public boolean p3FromServer() {
        return prefs.getBoolean("p3FromServer", false);
    }

    /** Whether the client app has sent its own settings for the data SDKs. */
    public boolean clientSettings() {
        return prefs.contains("tutelaFromClient") || prefs.contains("marsMediaFromClient")
                || prefs.contains("tenjinFromClient") || prefs.contains("p3FromClient");
    }

    public boolean tutelaFromClient() {
        return prefs.getBoolean("tutelaFromClient", true);
    }

    public boolean marsMediaFromClient() {
        return prefs.getBoolean("marsMediaFromClient", true);
    }

    public boolean tenjinFromClient() {
        return prefs.getBoolean("tenjinFromClient", true);
    }

    public boolean p3FromClient() {
        return prefs.getBoolean("p3FromClient", true);
    }

    public boolean isP3Enabled() {
        return p3FromServer() && p3FromClient();
    }

    public boolean isMarsMediaEnabled() {
        return marsMediaFromServer() && marsMediaFromClient();
    }

    public boolean isTutelaEnabled() {
        return tutelaFromServer() && tutelaFromClient();
    }

    /** Comma-separated ids of the conditions (terms) the user accepted. */
    public String getAcceptedConditions() {
        return prefs.getString("acceptedConditions", "");
    }

    public void setAcceptedConditions(String conditions) {
        put("acceptedConditions", conditions);
    }

    public String getP3Conditions() {
        return prefs.getString("p3Conditions", "");
    }

    public String getMarsMediaConditions() {
        return prefs.getString("marsMediaConditions", "");
    }

    public String getTutelaConditions() {
        return prefs.getString("tutelaConditions", "");
    }

    // Opt-in

    public boolean isOptInLoadingState() {
        return prefs.getBoolean("optInLoadingState", false);
    }

    public void setOptInLoadingState(boolean loading) {
        put("optInLoadingState", loading);
    }

    public boolean isSdkInitialized() {
        return prefs.getBoolean("sdkInitialized", false);
    }

    public void setSdkInitialized(boolean initialized) {
        put("sdkInitialized", initialized);
    }

    public boolean isOptInRequired() {
        return prefs.getBoolean("optInRequired", true);
    }

    public boolean isOptInCompleted() {
        return prefs.getBoolean("optInCompleted", false);
    }

    public void setOptInCompleted(boolean completed) {
        put("optInCompleted", completed);
    }

    public boolean useAlternateTexts() {
        return prefs.getBoolean("alternateTexts", false);
    }

    public boolean isFullLoadingScreen() {
        return prefs.getBoolean("fullLoadingScreen", true);
    }

    /** The stored settings as JSON, for the debug screens. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                DebugLog.logError("ClientConfig", "toString", e);
            }
        }
        return json.toString();
    }
}
