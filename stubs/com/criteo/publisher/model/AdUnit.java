// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// an ad unit the SDK is started for.
package com.criteo.publisher.model;

public abstract class AdUnit {
    private final String adUnitId;

    protected AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
