package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class ObjectDataCallback4(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Only the "data" object is delivered; if absent, getJSONObject throws JSONException.
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}
