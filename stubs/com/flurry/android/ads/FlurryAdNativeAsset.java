// Stand-in for the Flurry ads SDK (com.flurry.android.ads, not served): one asset of a native ad.
package com.flurry.android.ads;

public class FlurryAdNativeAsset {

    private final String name;
    private final String value;

    public FlurryAdNativeAsset(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
