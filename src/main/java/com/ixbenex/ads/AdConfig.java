/*
 * Declares the three ad formats and AdSpec, which supplies an id, format, view binder, weight and
 * extras for one ad.
 */
package com.ixbenex.ads;

import com.ixbenex.ads.entity.AdViewBinder;

import java.util.Map;

public class AdConfig {

    public enum AdType {
        NATIVE,
        INTERSTITIAL,
        BANNER
    }

    public interface AdSpec {
        String getId();
        AdType getAdType();
        AdViewBinder getViewBinder();
        int getWeight();
        Map<String, Object> getExtras();
    }

}
