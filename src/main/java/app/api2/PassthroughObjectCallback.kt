/*
 * Relays the whole response object to the callback as is, and reduces any failure to its message
 * string for onError.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class PassthroughObjectCallback(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!)
    }
}
