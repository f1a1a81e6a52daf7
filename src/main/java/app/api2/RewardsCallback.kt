/*
 * Logs the response and delivers its "data" object to a JSON object callback; errors forward their
 * message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class RewardsCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onResponse(response: JSONObject) {
        // If "data" is missing or is not an object, getJSONObject throws inside the try, so the
        // caller gets onError with the exception message instead of onSuccess.
        try {
            Log.e("RestApi", "onRewards applied: $response")
            callback.onSuccess(response.getJSONObject("data"))
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }

    }

    override fun onError(anError: NetworkError?) {
        callback.onError(anError!!.message!!)
    }

}
