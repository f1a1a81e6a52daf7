/*
 * Passes the "data" object of each response to the ResultCallback and each network error's message
 * to onError; parse failures are not caught.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataOnlyCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onResponse(response: JSONObject?) {
        val response=response!!.getJSONObject("data")
        callback.onSuccess(response)
    }

    override fun onError(error: NetworkError?) {
        callback.onError(error!!.message!!)
    }
}
