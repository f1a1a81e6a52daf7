/*
 * Hands the "data" array of each response to the ResultCallback and forwards error messages, with
 * the same steps as ArrayDataListener.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataListenerTwo(private val callback: ResultCallback<JSONArray>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        // error.message!! throws if the NetworkError has no message.
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val jsonArray = response.getJSONArray("data")
        callback.onSuccess(jsonArray)
    }
}
