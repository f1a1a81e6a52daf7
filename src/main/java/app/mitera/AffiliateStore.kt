/*
 * A single shared Prefs holds the details and the link in memory. Setting either one also pushes
 * it to the page listening for it, and pages created later read the stored values themselves.
 */
package app.mitera

import android.net.Uri
import androidx.fragment.app.Fragment
import org.json.JSONObject

/** The affiliate details that the invite screen loads, and the pages it hands them to. */
object AffiliateStore {
    val prefs = Prefs()

    fun earnsFragment(): Fragment = EarnsFragment()

    class Prefs {
        var details: JSONObject? = null
        var link = ""

        /** The invite code: the link's last part. */
        val code: String get() = Uri.parse(link).lastPathSegment ?: link

        /** Keeps the details and gives them to the history page; a page not made yet reads them when it is (AppController.paymentDetails). */
        fun saveDetails(details: JSONObject) {
            this.details = details
            try {
                // The catch covers the history page's listener not yet being assigned; the details
                // are kept either way.
                EarnsHistoryFragment.listener.onPaymentDetailsLoaded(details)
            } catch (e: UninitializedPropertyAccessException) {
            }
        }

        fun setAffiliateLink(link: String) {
            this.link = link
            EarnsFragment.listener?.onCodeChanged(code)
        }
    }
}
