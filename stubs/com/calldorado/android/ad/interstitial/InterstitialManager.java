// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.interstitial.InterstitialManager:
// one serial loader per interstitial placement tag.
package com.calldorado.android.ad.interstitial;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InterstitialManager {

    public static class SerialLoaders {
        private final Map<String, InterstitialSerialLoader> loaders = new HashMap<>();

        /** The loader of this placement, or null if none was started. */
        public synchronized InterstitialSerialLoader getLoader(String tag) {
            return loaders.get(tag);
        }

        public synchronized InterstitialSerialLoader start(String tag) {
            InterstitialSerialLoader loader = new InterstitialSerialLoader(tag);
            loaders.put(tag, loader);
            loader.load();
            return loader;
        }
    }

    private static InterstitialManager instance;
    private final SerialLoaders serialLoaders = new SerialLoaders();

    public static synchronized InterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    public SerialLoaders getSerialLoaders() {
        return serialLoaders;
    }
}
