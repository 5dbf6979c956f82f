// Stand-in for the caller-ID SDK's missing com.calldorado.data.AdZone: a named place where the SDK
// shows ads, with its waterfall of providers.
package com.calldorado.data;

public class AdZone {

    private final String name;
    private final WaterfallItemList waterfall = new WaterfallItemList();

    public AdZone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public WaterfallItemList getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return name + waterfall;
    }
}
