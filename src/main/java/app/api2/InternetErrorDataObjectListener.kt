/*
 * Maps any NetworkError to a fixed connection-check message and passes the response's "data"
 * object on success.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class InternetErrorDataObjectListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject) {
        // Unlike InternetErrorDataListener, a missing "data" key throws JSONException out of this
        // method.
        val jsonObject = response.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}
