// Stand-in for the Facebook Audience Network adapter of Google Mobile Ads (com.google.ads.mediation:facebook), not rebuilt here:
// only named as the receiver of network extras; it never loads anything.
package com.google.ads.mediation.facebook;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class FacebookAdapter implements MediationExtrasReceiver {
}
