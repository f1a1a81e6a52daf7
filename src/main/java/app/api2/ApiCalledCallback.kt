/*
 * Adapts a network response listener into a string result callback. On success it passes the
 * response's "data" field as a string; on failure it forwards the error message, except that HTTP
 * 401 is reported as "Token expired".
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ApiCalledCallback(private val callback: ResultCallback<String>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        Log.e("check_api_called", "onError anError $anError")
        if (anError.statusCode() == 401) {
            callback.onError("Token expired")
        } else callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("check_api_called", "onResponse response $response")
        callback.onSuccess(response.getString("data"))
    }
}
