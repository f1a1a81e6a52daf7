package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONArray
import org.json.JSONObject

internal class ArrayDataCallback5(
    private val callback: ResultCallback<JSONArray>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Callers receive only the "data" array; a missing or non-array key throws.
        callback.onSuccess(response!!.getJSONArray("data"))
    }
}
