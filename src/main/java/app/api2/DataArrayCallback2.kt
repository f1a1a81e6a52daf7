/*
 * Forwards the "data" array of a reply to a result callback, or a network error by its message.
 * Reading the array is not wrapped in a try, so a parse exception leaves onResponse instead of
 * reaching onError.
 */
package app.api2

import errors.NetworkError

import listeners.ResponseListener

import com.welvodor.utils.ResultCallback

import org.json.JSONArray
import org.json.JSONObject

class DataArrayCallback2(
    private val callback: ResultCallback<JSONArray>
) : ResponseListener {

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        val responseData = response!!.getJSONArray("data")
        callback.onSuccess(responseData)
    }
}
