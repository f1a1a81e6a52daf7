/*
 * Adapts the response listener to a JSON object callback: success delivers the response's "data"
 * object, and failure forwards the error's message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ObjectDataCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        callback.onSuccess(response.getJSONObject("data"))
    }

}
