/*
 * Passes the "data" object of each response to a ResultCallback and each network error's message
 * to its onError. If "data" is missing, getJSONObject throws to the caller.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ErrorMessageDataObjectCallback(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

}
