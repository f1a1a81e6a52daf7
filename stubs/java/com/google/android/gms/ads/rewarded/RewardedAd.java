// Stand-in for the unserved Google Mobile Ads SDK: a rewarded ad. None is ever loaded.
package com.google.android.gms.ads.rewarded;

/** A loaded rewarded ad. No ad is ever available, so no instance is ever handed out. */
public abstract class RewardedAd {
}
