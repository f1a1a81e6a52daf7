package practice

import android.util.Log
import com.welvodor.AppController
import ia.b_2
import ia.c_2
import r9.m_2

class ShortNoteAdListener : c_2() {
    /**
     * On failure, clears the stored rewarded ad and logs the error.
     */
    override fun a(loadAdError: m_2) {
        AppController.setRewardedAd(null)
        Log.e("check_short_note", loadAdError.c().toString())
    }

    override fun b(ad: b_2) {
        AppController.setRewardedAd(ad);
    }
}
