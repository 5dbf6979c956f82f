// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// the state of each adapter after initialization.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
