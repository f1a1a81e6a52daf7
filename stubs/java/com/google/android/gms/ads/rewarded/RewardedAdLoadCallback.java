// Stand-in for the unserved Google Mobile Ads SDK: the result of a rewarded ad load.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Receives a loaded rewarded ad, or (always, here) the load error. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
