/*
 * Logs each outcome and adapts the response listener to a JSON array callback that receives the
 * "data" array on success. An error with HTTP status 401 becomes "Token expired", and other errors
 * forward their message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class FullLengthTestCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        Log.e("check_full_length_test", "onError $anError")
        if (anError.statusCode() == 401) {
            callback.onError("Token expired")
        } else callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("check_full_length_test", "onResponse $response")
        callback.onSuccess(response.getJSONArray("data"))
    }

}
