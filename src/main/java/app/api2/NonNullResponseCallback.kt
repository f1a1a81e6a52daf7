package app.api2

import errors.NetworkError as a_2
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NonNullResponseCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun onError(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response is dropped: the callback receives neither onSuccess nor onError.
        response?.let {
            callback.onSuccess(it)
        }
    }

}
