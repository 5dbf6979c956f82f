/*
 * Holds APS settings per MoPub ad unit in one process-wide object. It keeps an app id plus a
 * single map whose keys are the unit id with a suffix, so each unit stores its APS id and its
 * timeout side by side. Every accessor is synchronized on the instance.
 */
package com.adsdk.aps;

import java.util.HashMap;
import java.util.Map;

public class ApsConfigManager {

    private static final String MOPUB_APS_ID = "_id";
    private static final String MOPUB_TIMEOUT = "_t";

    private String mAppId;
    private Map<String, String> mApsIdMaps = new HashMap<>();

    /**
     * The holder class defers building the singleton until getInstance is first called.
     */
    private static class ApsConfigManagerHolder {
        private static final ApsConfigManager INSTANCE = new ApsConfigManager();
    }

    ApsConfigManager() {
    }

    /**
     * For unit "abc" the key is "abc_id" here and "abc_t" for the timeout. A unit that was never
     * set returns null from both getters.
     */
    private String buildMopubId(final String mopubId) {
        return mopubId + MOPUB_APS_ID;
    }

    private String buildMopubTimeOut(final String mopubId) {
        return mopubId + MOPUB_TIMEOUT;
    }

    public final static ApsConfigManager getInstance() {
        return ApsConfigManagerHolder.INSTANCE;
    }

    public synchronized String getAppId() {
        return mAppId;
    }

    public synchronized String getApsIdByMopubId(final String mopubId) {
        return mApsIdMaps.get(buildMopubId(mopubId));
    }

    public synchronized String getTimeoutByMopubId(final String mopubId) {
        return mApsIdMaps.get(buildMopubTimeOut(mopubId));
    }

    public synchronized void setAppId(String appId) {
        this.mAppId = appId;
    }

    public synchronized void setApsTimeOut(final String mopubId, String apsTimeOut) {
        mApsIdMaps.put(buildMopubTimeOut(mopubId), apsTimeOut);
    }

    public synchronized void setMopubApsId(final String mopubId, String mopubApsId) {
        mApsIdMaps.put(buildMopubId(mopubId), mopubApsId);
    }

    @Override
    public String toString() {
        // Concatenates without a separator: app id "app1" with two map entries gives "app12".
        return mAppId + mApsIdMaps.size();
    }
}
