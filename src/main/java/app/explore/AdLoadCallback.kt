/*
 * Receives the result of a rewarded interstitial ad load and stores the ad in the shared
 * AppController.rewardedAdLoader slot, or clears that slot on failure, so callers can test it for
 * null before showing an ad.
 */
package app.explore

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback as RewardedAdLoadCallback
import com.welvodor.AppController

class AdLoadCallback internal constructor() : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.e("check_admob_view", loadAdError.toString())
        AppController.rewardedAdLoader = null
    }

    override fun onAdLoaded(interstitialAd: RewardedAd) {
        // Code to be executed when an ad finishes loading.
        AppController.rewardedAdLoader = interstitialAd
        Log.e("check_admob_view", "Ad was loaded.")
    }
}
