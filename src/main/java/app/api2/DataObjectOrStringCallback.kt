/*
 * Unwraps the response's "data" field into a JSON object for the callback, accepting it either as
 * a nested object or as a string holding JSON text.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectOrStringCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // A string value is parsed into a new object; for example, the text {"a":1} reaches the
        // callback as an object with key a.
        if (response["data"] is String) {
            callback.onSuccess(JSONObject(response.getString("data")))
        } else {
            callback.onSuccess(response.getJSONObject("data"))
        }
    }

}
