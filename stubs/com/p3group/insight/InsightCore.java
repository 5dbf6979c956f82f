// Stand-in for the P3 Insight data SDK (com.p3group.insight, not on public registries): plain; it
// keeps its switches in memory and collects nothing.
package com.p3group.insight;

import android.content.Context;

import java.util.UUID;

public final class InsightCore {

    private static boolean initialized;
    private static String guid;
    private static boolean connectivityTest;
    private static boolean coverageMapper;
    private static boolean voiceService;
    private static boolean appUsage;
    private static boolean trafficAnalyzer;

    private InsightCore() {
    }

    public static synchronized void init(Context context, int config) {
        initialized = true;
        if (guid == null) {
            guid = UUID.randomUUID().toString();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getGUID() {
        return guid;
    }

    public static boolean getConnectivityTestEnabled() {
        return connectivityTest;
    }

    public static void setConnectivityTestEnabled(boolean enabled) {
        connectivityTest = enabled;
    }

    public static boolean getCoverageMapperServiceEnabled() {
        return coverageMapper;
    }

    public static void setCoverageMapperServiceEnabled(boolean enabled) {
        coverageMapper = enabled;
    }

    public static boolean getVoiceServiceEnabled() {
        return voiceService;
    }

    public static void setVoiceServiceEnabled(boolean enabled) {
        voiceService = enabled;
    }

    public static boolean getAppUsageServiceEnabled() {
        return appUsage;
    }

    public static void setAppUsageServiceEnabled(boolean enabled) {
        appUsage = enabled;
    }

    public static boolean getTrafficAnalyzerEnabled() {
        return trafficAnalyzer;
    }

    public static void setTrafficAnalyzerEnabled(boolean enabled) {
        trafficAnalyzer = enabled;
    }
}
