package app.api2

import a3.a_2
import c3.g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NonNullResponseCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun a(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response is dropped: the callback receives neither onSuccess nor onError.
        response?.let {
            callback.onSuccess(it)
        }
    }

}
