// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// an adapter that takes network extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
