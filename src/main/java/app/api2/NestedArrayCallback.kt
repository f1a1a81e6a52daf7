/*
 * Unwraps an array nested two levels down under "data" and hands it to the callback; failures pass
 * on their message.
 */
package app.api2

import errors.NetworkError
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class NestedArrayCallback(private val callback: ResultCallback<JSONArray>) : ResponseListener {

    override fun onError(error: NetworkError?) {
        // The !! makes a null error or a null message throw instead of calling back.
        callback.onError(error!!.message!!)
    }

    override fun onResponse(response: JSONObject?) {
        // Expects {"data": {"data": [...]}}; a missing or mistyped level throws JSONException.
        val jsonArray = response!!.getJSONObject("data").getJSONArray("data")
        callback.onSuccess(jsonArray)
    }
}
