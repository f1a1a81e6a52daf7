package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class SafeObjectLoggingCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        error?.printStackTrace()
        callback.onError(error?.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Exceptions from a null response or from the caller's onSuccess are caught and redirected
        // to onError.
        try {
            callback.onSuccess(response!!)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(e.message ?: e.toString())
        }
    }
}
