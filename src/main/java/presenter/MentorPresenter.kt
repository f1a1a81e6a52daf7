/*
 * Sends two object requests through fetchDefaultObject, answered through SessionListener: the
 * status check passes only the "status" string, and the booking passes the whole object.
 */
package presenter

import app.api2.RestApi
import app.listener2.SessionListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * The personal mentor's requests: whether the user has a session booked already, and a booking.
 * A failed request reaches the screen as status "" or as an object holding only "error".
 */
class MentorPresenter(private val restApi: RestApi, val view: SessionListener) {

    fun checkSessionStatus(url: String, params: Map<String, String?>) {
        @Suppress("UNCHECKED_CAST")
        restApi.fetchDefaultObject(url, params as Map<String, String>, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // optString gives "" when "status" is missing, the same as a failed request.
                view.onSessionIdReceived(data.optString("status"))
            }

            override fun onError(errorMessage: String) {
                view.onSessionIdReceived("")
            }
        })
    }

    fun submitSession(url: String, params: Map<String, String?>) {
        @Suppress("UNCHECKED_CAST")
        restApi.fetchDefaultObject(url, params as Map<String, String>, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onSessionDataReceived(data)
            }

            override fun onError(errorMessage: String) {
                view.onSessionDataReceived(JSONObject().put("error", errorMessage))
            }
        })
    }
}
