/*
 * Unwraps the "data" object from each response for a ResultCallback<JSONObject>; a missing key or
 * null response throws instead of reaching onError.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONObject

internal class ObjectDataCallback4(
    private val callback: ResultCallback<JSONObject>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}
