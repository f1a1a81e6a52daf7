/*
 * Sends one request: its object goes to onPaymentDetailsLoaded, and a failure's message goes to
 * showError as plain text rather than as an error object.
 */
package presenter

import app.api2.RestApi
import com.welvodor.invitefriends.contracts.InviteFriendsContract
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/** Loads the user's affiliate details (get_affiliate_details) for the invite screen. */
class InviteFriendsPresenter(private val restApi: RestApi, val view: InviteFriendsContract.View) {

    fun loadAffiliate(url: String, params: Map<String, String>) {
        // url and params pass to fetchDefaultObject unchanged.
        restApi.fetchDefaultObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onPaymentDetailsLoaded(data)
            }

            override fun onError(errorMessage: String) {
                view.showError(errorMessage)
            }
        })
    }
}
