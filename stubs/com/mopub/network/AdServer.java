// Stand-in for MoPub's ad server, which is not rebuilt here: the answer it would give for an ad
// unit, a waterfall of custom event classes with their server extras. Nothing is configured by
// default, so every ad unit answers "no fill"; only a caller's own setWaterfall gives one.
package com.mopub.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {

    /**
     * One line of a waterfall: the custom event class MoPub creates by name, the server extras it
     * passes to it, and for banners the ad size in dp.
     */
    public static final class Entry {
        public final String customEventClassName;
        public final Map<String, String> serverExtras;
        public final int width;
        public final int height;

        public Entry(String customEventClassName, Map<String, String> serverExtras) {
            this(customEventClassName, serverExtras, 320, 50);
        }

        public Entry(String customEventClassName, Map<String, String> serverExtras, int width, int height) {
            this.customEventClassName = customEventClassName;
            this.serverExtras = serverExtras != null
                    ? Collections.unmodifiableMap(new HashMap<>(serverExtras))
                    : Collections.<String, String>emptyMap();
            this.width = width;
            this.height = height;
        }
    }

    private static final Map<String, List<Entry>> sWaterfalls = new HashMap<>();

    private AdServer() {
    }

    public static synchronized void setWaterfall(String adUnitId, List<Entry> entries) {
        if (entries == null) {
            sWaterfalls.remove(adUnitId);
        } else {
            sWaterfalls.put(adUnitId, new ArrayList<>(entries));
        }
    }

    public static synchronized void clear() {
        sWaterfalls.clear();
    }

    /**
     * The waterfall for the ad unit; empty (no fill) when none was set.
     */
    public static synchronized List<Entry> getWaterfall(String adUnitId) {
        List<Entry> entries = sWaterfalls.get(adUnitId);
        return entries != null ? new ArrayList<>(entries) : new ArrayList<Entry>();
    }
}
