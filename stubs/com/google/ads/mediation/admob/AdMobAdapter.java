// Stand-in for Google Mobile Ads' own AdMob adapter (com.google.ads.mediation.admob.AdMobAdapter, part of
// play-services-ads), not rebuilt here: only named as the receiver of network extras.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
