/*
 * Stores the result of a rewarded interstitial ad load in the shared
 * AppController.rewardedAdLoader field: the ad on success, or null with an error log on failure.
 */
package practice

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback as RewardedAdLoadCallback
import com.welvodor.AppController

class ShortNoteAdListener : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // Setting null drops any ad kept from before, so none remains.
        AppController.rewardedAdLoader = null
        Log.e("check_short_note", loadAdError.message.toString())
    }

    override fun onAdLoaded(ad: RewardedAd) {
        AppController.rewardedAdLoader = ad;
    }
}
