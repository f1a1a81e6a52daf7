package app.api2

import errors.NetworkError as a_2
import listeners.ResponseListener as g_2
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataCallback(private val callback: ResultCallback<JSONArray>) : g_2 {

    override fun onError(anError: a_2) {
        callback.onError(anError.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // The response must hold a data array; getJSONArray throws otherwise, and nothing here
        // catches it.
        callback.onSuccess(response.getJSONArray("data"))
    }

}
