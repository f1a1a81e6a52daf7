/*
 * Logs each email update response and passes its "data" object to a ResultCallback, or the error
 * message on failure.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class UpdateEmailCallback(private val callback: ResultCallback<JSONObject?>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "update email: $response")
        // A null response gives null here, which the !! below turns into an exception.
        val jsonObject = response?.getJSONObject("data")
        callback.onSuccess(jsonObject!!)
    }
}
