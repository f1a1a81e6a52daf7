// Stand-in for the unserved Google Mobile Ads SDK: the reward of a watched ad.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told when the user earns the reward of an ad. Never told, since no ad is ever shown. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
