/*
 * Hands the object under the response's "data" key to a ResultCallback<JSONObject>; a missing key
 * throws instead of calling onError, and failures pass on their message.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class DataObjectCallback4(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}
