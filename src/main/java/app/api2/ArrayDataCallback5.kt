/*
 * Adapts a JSON object response to a ResultCallback<JSONArray> by handing on the array stored
 * under "data"; a failure passes on only its message text.
 */
package app.api2

import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import errors.NetworkError
import org.json.JSONArray
import org.json.JSONObject

internal class ArrayDataCallback5(
    private val callback: ResultCallback<JSONArray>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!.getJSONArray("data"))
    }
}
