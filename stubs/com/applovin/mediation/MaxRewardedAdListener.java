// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// callbacks of rewarded ads.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
