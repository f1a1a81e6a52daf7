package app.api2

import a3.NetworkError
import c3.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ArrayDataListenerTwo(private val callback: ResultCallback<JSONArray>) :
    ResponseListener {
    override fun onFailure(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Passes on only the top-level "data" array; if that key is missing or not an array,
        // JSONException is thrown.
        val jsonArray = response.getJSONArray("data")
        callback.onSuccess(jsonArray)
    }
}
