package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class SafeObjectCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // The try also catches exceptions thrown by the caller's onSuccess, which are then
        // reported through onError.
        try {
            callback.onSuccess(response!!)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}
