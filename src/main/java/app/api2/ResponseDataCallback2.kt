/*
 * Gives a ResultCallback the "data" object of each response and the message of each network error.
 * A missing "data" throws a JSONException from getJSONObject.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ResponseDataCallback2(private val callback: ResultCallback<JSONObject>) :
    ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

}
