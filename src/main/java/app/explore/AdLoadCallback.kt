package app.explore

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.welvodor.AppController

class AdLoadCallback internal constructor() : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.e("check_admob_view", loadAdError.toString())
        // Cleared on failure so callers see no ad, and hideLoading can request another.
        AppController.setRewardedAdLoader(null)
    }

    override fun onAdLoaded(interstitialAd: RewardedAd) {
        // Code to be executed when an ad finishes loading.
        AppController.setRewardedAdLoader(interstitialAd)
        Log.e("check_admob_view", "Ad was loaded.")
    }
}
