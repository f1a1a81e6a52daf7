package app.api2

import a3.a_2
import c3.g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataCallback(private val callback: ResultCallback<JSONObject?>) : g_2 {

    override fun a(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response or a missing data object throws here; onSuccess never receives null.
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}
