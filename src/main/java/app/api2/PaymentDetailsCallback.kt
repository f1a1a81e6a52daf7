/*
 * Logs payment details responses and errors, passing the "data" object on success and a fixed
 * "Network error" message otherwise.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class PaymentDetailsCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        Log.e("check_payment_details", "api onError " + error)
        // The error's own message and status are only logged, not passed on.
        callback.onError("Network error")
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("check_payment_details", "onResponse " + response)
        val jsonObject = response!!.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}
