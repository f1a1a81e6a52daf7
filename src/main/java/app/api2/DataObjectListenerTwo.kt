package app.api2

import a3.NetworkError
import c3.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class DataObjectListenerTwo(private val callback: ResultCallback<JSONObject?>) :
    ResponseListener {
    override fun onFailure(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        // Unwraps "data" without any catch, so a missing or non-object value throws JSONException
        // to the caller.
        val jsonObject = response.getJSONObject("data")
        callback.onSuccess(jsonObject)
    }
}
