/*
 * Logs the response and hands its "data" object to a ResultCallback. Network errors become an
 * error string, and status 401 is reported as "Token expired".
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SignupPlanCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onError(error: NetworkError) {
        if (error.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("RestApi", "check Signup plan :"+response)
        // For a null response the safe call gives null, and the !! below throws a
        // NullPointerException rather than reaching the callback.
        val data=response?.getJSONObject("data")
        callback.onSuccess(data!!)
    }

}
