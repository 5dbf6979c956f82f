// Stand-in for the MoPub fork's second native ad builder (com.mopub.nativeads.MoPubNativeAdLoader, not
// in the tree): the same builder API as MoPubNativeAd.Builder.
package com.mopub.nativeads;

public class MoPubNativeAdLoader {

    public static class Builder extends MoPubNativeAd.Builder {
    }
}
