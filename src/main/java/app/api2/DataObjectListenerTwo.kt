/*
 * Unwraps the "data" object from each response for the ResultCallback and relays the message of
 * any NetworkError, with the same steps as DataObjectListener.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectListenerTwo(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val jsonObject = response.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}
