// Stand-in for MoPub's Facebook Audience Network adapter (com.mopub.mediation:facebookaudiencenetwork,
// retired), not rebuilt here: the adapter's configuration.
package com.mopub.mobileads;

public class FacebookAdapterConfiguration extends BaseAdapterConfiguration {
}
