/*
 * Passes the response's "data" object to a ResultCallback. Any network error is replaced by a
 * fixed internet-connection message instead of the error's own text.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectCallback3(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }
}
