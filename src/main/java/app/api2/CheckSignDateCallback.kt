package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

/**
 * CheckSignDateCallback — logs response via Log.e("check_sign_date", "onResponse->> "+response).
 * On success: passes response.getJSONObject("data") to the callback.
 */
class CheckSignDateCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {

    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // The full response is logged at error level before unwrapping, even on success.
        Log.e("check_sign_date", "onResponse->> $response")
        // Throws uncaught if "data" is not an object.
        val obj = response.getJSONObject("data")
        callback.onSuccess(obj)
    }
}
