/*
 * Unwraps the "data" object of a response into a ResultCallback. Every network error, whatever its
 * status or message, is reported as the same internet-connection text.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ConnectionErrorDataObjectCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError("Please check your internet connection.")
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

}
