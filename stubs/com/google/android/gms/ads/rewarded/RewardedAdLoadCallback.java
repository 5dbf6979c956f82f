// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// the result of a rewarded ad load.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
