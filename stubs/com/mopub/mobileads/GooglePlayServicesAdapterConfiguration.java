// Stand-in for MoPub's Google Mobile Ads adapter (com.mopub.mediation:admob, retired), not rebuilt here:
// the adapter's configuration.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration extends BaseAdapterConfiguration {
}
