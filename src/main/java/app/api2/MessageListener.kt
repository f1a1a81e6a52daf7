/*
 * Reads the nested "message" string from a response's "data" object and passes it to the callback;
 * errors pass their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class MessageListener(private val callback: ResultCallback<String?>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        // If either key is missing, JSONException propagates out of onResponse.
        val message = data.getString("message")
        callback.onSuccess(message)
    }
}
