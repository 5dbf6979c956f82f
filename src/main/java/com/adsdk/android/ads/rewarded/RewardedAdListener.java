package com.adsdk.android.ads.rewarded;

import com.adsdk.android.ads.base.AdListener;

public abstract class RewardedAdListener extends AdListener {
    /**
     * Called when a rewarded video ad has started.
     */
    public void onRewardedVideoStarted() {

    }

    /**
     * Called when a rewarded video ad has ended.
     */
    public void onRewardedVideoCompleted() {

    }
    /**
     * Called when the user should be rewarded
     */
    public void onUserRewarded(AdReward rewardItem) {

    }
}
