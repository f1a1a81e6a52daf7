package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class NullableDataObjectCallback3(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        val jsonObject = response?.getJSONObject("data")
        // The safe call only defers failure: a null response still throws here.
        callback.onSuccess(jsonObject!!)
    }
}
