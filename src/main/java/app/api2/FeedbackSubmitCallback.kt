/*
 * Relays a feedback-submit response to the callback after logging it, and reports a 401 failure as
 * "Token expired" instead of the error's own message.
 */
package app.api2

import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class FeedbackSubmitCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        if (error!!.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("check_submit_feedback", "onResponse $response")
        // A null response is only logged; neither callback method runs.
        if (response != null) {
            callback.onSuccess(response)
        }
    }
}
