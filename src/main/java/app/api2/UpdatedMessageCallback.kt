package app.api2

import errors.NetworkError as a_2
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class UpdatedMessageCallback(private val callback: ResultCallback<String>) : g_2 {

    override fun onError(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // The caller gets only the message string inside data; either key missing throws.
        val data = response.getJSONObject("data")
        callback.onSuccess(data.getString("message"))
    }
}
