// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// an adapter's configuration. The real one keeps the server extras of the last load for the network's
// next start; with no network to start, they are not kept here.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class BaseAdapterConfiguration {

    public void setCachedInitializationParameters(Context context, Map<String, String> configuration) {
    }
}
