package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class DataObjectCallback4(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Delivers only the "data" object; a missing key throws JSONException here.
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}
