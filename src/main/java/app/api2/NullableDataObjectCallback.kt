/*
 * Unwraps the response's "data" object for a callback typed to accept a nullable JSON object,
 * although the value passed on success is asserted non-null. Error messages are forwarded
 * unchanged.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataObjectCallback(private val callback: ResultCallback<JSONObject?>) :
    ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}
