/*
 * Logs each response and error of an OTP send request, passing the "data" object or the error
 * message to a ResultCallback.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SentOtpCallback(private val callback: ResultCallback<JSONObject?>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        Log.e("check_sent_otp", "onError " + error)
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // toString on a null response logs "null" before the !! below throws.
        Log.e("check_sent_otp", "onResponse " + response.toString())
        val jsonObject = response!!.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}
