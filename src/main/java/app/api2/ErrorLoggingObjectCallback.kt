package app.api2

import android.util.Log
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class ErrorLoggingObjectCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        // Logged before unwrapping, so the entry appears even when the error or its message is
        // null.
        Log.e("RestApi", "error: ${error?.body()}")
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!)
    }
}
