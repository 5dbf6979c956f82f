// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// the user's consent to personal data use.
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    UNKNOWN,
    POTENTIAL_WHITELIST,
    DNT
}
