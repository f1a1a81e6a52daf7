// Stand-in for the unserved Google Mobile Ads SDK: the reward of a watched ad.
package com.google.android.gms.ads.rewarded;

/** The amount and kind of a reward. */
public interface RewardItem {
    int getAmount();

    String getType();
}
