// Stand-in for the caller-ID SDK's missing com.calldorado.data.WaterfallItem: one ad provider in a
// zone's waterfall, with the debug flags "no fill" (nf) and "test ad", and its last load status.
package com.calldorado.data;

public class WaterfallItem {

    private final String provider;
    private String adUnitId;
    private String apiKey;
    private boolean requested;
    private String status = "";
    private boolean nf;
    private boolean testAd;

    public WaterfallItem(String provider, String adUnitId, String apiKey) {
        this.provider = provider;
        this.adUnitId = adUnitId;
        this.apiKey = apiKey;
    }

    public String getProvider() {
        return provider;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getTitle() {
        return provider + (adUnitId != null && !adUnitId.isEmpty() ? " (" + adUnitId + ")" : "");
    }

    public boolean isRequested() {
        return requested;
    }

    public String getStatus() {
        return status;
    }

    /** Marks the item as requested, with the result of its last load ("fill" or "nofill: why"). */
    public void setStatus(String status) {
        this.requested = true;
        this.status = status;
    }

    public boolean isNf() {
        return nf;
    }

    public void setNf(boolean nf) {
        this.nf = nf;
    }

    public boolean isTestAd() {
        return testAd;
    }

    public void setTestAd(boolean testAd) {
        this.testAd = testAd;
    }

    @Override
    public String toString() {
        return getTitle() + ": " + (requested ? status : "not requested");
    }
}
