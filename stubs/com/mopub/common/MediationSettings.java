// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// marker of per-network settings handed to adapters.
package com.mopub.common;

public interface MediationSettings {
}
