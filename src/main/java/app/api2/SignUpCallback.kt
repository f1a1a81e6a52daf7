/*
 * Unwraps the response's "data" object for a JSON object callback, and logs both errors and
 * responses.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SignUpCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(anError: NetworkError) {
        Log.e("check_sign_up_issue", "response-> $anError")
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // The data object is read before logging, so a response without "data" throws before the
        // log line and no callback is invoked from here.
        val resData = response.getJSONObject("data")
        Log.e("check_register_response", "response1->>> $response")
        callback.onSuccess(resData)
    }
}
