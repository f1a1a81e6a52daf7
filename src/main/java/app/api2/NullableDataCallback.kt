/*
 * Unwraps the "data" object from the response for a JSON object callback, and forwards network
 * error messages unchanged.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}
