// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// a native ad whose main image may be a video; without MoPub's own video server no such ad ever
// loads here, and its main image is shown in place of a player.
package com.mopub.nativeads;

public abstract class VideoNativeAd extends StaticNativeAd {
}
