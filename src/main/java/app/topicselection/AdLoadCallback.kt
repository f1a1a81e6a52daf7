/*
 * Handles the two outcomes of a load: one override logs its argument and clears AppController's
 * rewarded ad, and the other stores its argument there.
 */
package app.topicselection

import android.util.Log
import com.welvodor.AppController
import ia.b_2
import ia.c_2
import r9.m_2

class AdLoadCallback : c_2() {
    override fun a(loadAdError: m_2) {
        Log.e("check_admob_view", loadAdError.toString())
        AppController.setRewardedAd(null)
    }

    override fun b(ad: b_2) {
        AppController.setRewardedAd(ad)
        Log.e("check_admob_view", "Ad was loaded.")
    }
}
