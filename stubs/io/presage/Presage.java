// Stand-in for Ogury's ad SDK (io.presage:presage, not served), not rebuilt here: the SDK start; the
// asset key is kept and no server is reached.
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage sInstance = new Presage();
    private volatile String mAssetKey;

    public static Presage getInstance() {
        return sInstance;
    }

    public void start(String assetKey, Context context) {
        mAssetKey = assetKey;
    }

    public String getAssetKey() {
        return mAssetKey;
    }
}
