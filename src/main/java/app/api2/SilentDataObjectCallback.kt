/*
 * Delivers the "data" object of each response to a ResultCallback and each network error's message
 * to onError. A missing "data" throws a JSONException from getJSONObject.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SilentDataObjectCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }
}
