/*
 * Logs each passcode check response and relays its "data" object, and maps a 401 error status to
 * "Token expired".
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class PasscodeCheckCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {


    override fun onError(error: NetworkError?) {
        // Any other status passes on the error's own message.
        if (error!!.statusCode() == 401) {
            callback.onError("Token expired")
        } else {
            callback.onError(error.message!!)
        }
    }

    override fun onResponse(response: JSONObject?) {
        Log.e("chcek_pass_code", "onResponse " + response)
        // A null response is dropped without calling the callback at all.
        if (response != null) {
            val data = response.getJSONObject("data")
            callback.onSuccess(data)
        }
    }
}
