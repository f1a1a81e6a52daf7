// Stand-in for the unserved Google Mobile Ads SDK: a rewarded interstitial ad. None is ever loaded.
package com.google.android.gms.ads.rewardedinterstitial;

/** A loaded rewarded interstitial ad. No ad is ever available, so no instance is ever handed out. */
public abstract class RewardedInterstitialAd {
}
