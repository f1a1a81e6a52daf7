// Stand-in for the unserved Google Mobile Ads SDK: the result of a rewarded interstitial ad load.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Receives a loaded rewarded interstitial ad, or (always, here) the load error. */
public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
