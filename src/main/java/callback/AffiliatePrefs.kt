/*
 * AffiliateStore's Prefs calls these as the link and the details are set.
 */
package callback

import org.json.JSONObject

/** Told of the affiliate details when they load: the invite code, and the balance with its log. */
interface AffiliatePrefs {
    fun onCodeChanged(code: String)
    fun onPaymentDetailsLoaded(response: JSONObject)
}
