/*
 * Unwraps the response's "data" object into a ResultCallback. Every network error, whatever its
 * cause, is reported as the plain text "Network error".
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NetworkErrorDataCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError("Network error")
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

}
