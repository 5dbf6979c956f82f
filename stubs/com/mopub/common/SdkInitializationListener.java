// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// told when MoPub.initializeSdk has finished.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
