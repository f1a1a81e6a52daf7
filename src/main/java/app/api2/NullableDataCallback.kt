package app.api2

import errors.NetworkError as a_2
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class NullableDataCallback(private val callback: ResultCallback<JSONObject>) : g_2 {

    override fun onError(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // A null response or a missing data object throws here; onSuccess never receives null.
        callback.onSuccess(response?.getJSONObject("data")!!)
    }

}
