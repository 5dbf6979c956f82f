// Stand-in for the MoPub fork's renderer factory (com.mopub.nativeads.NativeRenderFactory, not in the
// tree): the renderers for Flurry's native ads, which MoPub's Flurry adapter makes as static
// (FLURRY_ST) or video (FLURRY_MEDIA) native ads.
package com.mopub.nativeads;

public class NativeRenderFactory {

    public enum ENUM_RENDER {
        FLURRY_MEDIA,
        FLURRY_ST
    }

    private static final NativeRenderFactory sFactory = new NativeRenderFactory();

    public static NativeRenderFactory getFactory() {
        return sFactory;
    }

    public MoPubAdRenderer getRender(ENUM_RENDER type, ViewBinder viewBinder) {
        switch (type) {
            case FLURRY_MEDIA:
                return new MoPubVideoNativeAdRenderer(viewBinder);
            case FLURRY_ST:
            default:
                return new MoPubStaticNativeAdRenderer(viewBinder);
        }
    }
}
