// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// a native ad unit.
package com.criteo.publisher.model;

public class NativeAdUnit extends AdUnit {
    public NativeAdUnit(String adUnitId) {
        super(adUnitId);
    }
}
