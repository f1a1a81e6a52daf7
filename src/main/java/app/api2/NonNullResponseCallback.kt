/*
 * Passes the whole response to a JSON object callback only when the response is non-null; a null
 * response triggers no callback at all, neither success nor error.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NonNullResponseCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        response?.let {
            callback.onSuccess(it)
        }
    }

}
