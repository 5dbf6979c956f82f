// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// an ad whose clicks MoPub reports to it.
package com.mopub.nativeads;

import android.view.View;

public interface ClickInterface {
    void handleClick(View view);
}
