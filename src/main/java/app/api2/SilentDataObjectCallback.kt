package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class SilentDataObjectCallback(private val callback: ResultCallback<JSONObject>) : ResponseListener {
    override fun onResponse(response: JSONObject) {
        val data = response.getJSONObject("data")
        callback.onSuccess(data)
    }

    /**
     * Left empty, so a network failure reaches the callback as neither success nor error.
     */
    override fun onError(error: NetworkError) {
    }
}
