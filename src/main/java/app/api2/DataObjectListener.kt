/*
 * Turns a ResponseListener into a ResultCallback of the "data" object: success passes
 * response["data"], and failure passes the error's message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectListener(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Throws JSONException if "data" is absent or is not an object.
        val jsonObject = response.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}
