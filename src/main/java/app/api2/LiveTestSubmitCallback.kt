package app.api2

import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import errors.NetworkError as a_2
import org.json.JSONObject

internal class LiveTestSubmitCallback(
    private val callback: ResultCallback<JSONObject>
) : g_2 {

    override fun onError(error: a_2?) {
        // Uses the error's string form with a prefix, not its message.
        callback.onError("live test submit error: ${error!!}")
    }

    override fun onResponse(response: JSONObject?) {
        callback.onSuccess(response!!.getJSONObject("data"))
    }
}
